/*
 * Drives the Bluetooth receipt-printer path under Robolectric. Bonded devices are set up on the
 * shadow adapter, BltUtil.init picks a printer and connects to it, and then BltPrintUtil and
 * BltPrintReceipt write printer commands to that same socket. The tests read those bytes back from
 * the socket's output sink. Every test starts from cleared singletons, and one test walks the
 * lookup through each of its return codes and the adapter-state broadcast.
 */
package com.lorbevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BltReceiptPrinterTest {
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Clears both cached singletons so that getInstance builds new ones against this test's
        // shadow adapter, rather than reusing a socket from an earlier test.
        ReflectionHelpers.setStaticField(BltManager.class, "bltManager", null);
        BltPrintReceipt.bltPrintReceipt = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * The class value decides whether the lookup accepts the device as a printer: 0x0680 connects,
     * while a lone 0x020C device leads to -12.
     */
    private BluetoothDevice bond(String address, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    private void bonded(BluetoothDevice... devices) {
        Set<BluetoothDevice> set = new HashSet<>();
        for (BluetoothDevice device : devices) {
            set.add(device);
        }
        shadowOf(adapter).setBondedDevices(set);
    }

    /**
     * Loops because one read may return fewer bytes than asked for. It then asserts that nothing
     * more is waiting, so each check covers one step's whole output.
     */
    private static byte[] sent(BluetoothSocket socket, int count) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            read += sink.read(bytes, read, count - read);
        }
        assertEquals(0, sink.available());
        return bytes;
    }

    @Test
    public void connectsToTheBondedPrinterAndPrints() throws Exception {
        bonded(bond("00:11:22:33:44:55", 0x0680));
        assertEquals(0, BltUtil.init(app).getRetCode());
        BluetoothSocket socket = BltManager.getInstance().getmBluetoothSocket();
        assertTrue(socket.isConnected());
        BltPrintUtil.init(app);
        assertSame(socket, BltPrintUtil.bluetoothSocket);

        BltPrintReceipt receipt = BltPrintReceipt.getInstance();
        receipt.initPrinter();
        assertArrayEquals(new byte[]{0x1B, 0x40}, sent(socket, 2));
        BltPrintReceipt.printText("合计 12");
        // GBK takes two bytes per Chinese character, so the two characters, a space, "12" and the
        // added newline come to 4 + 1 + 2 + 1 = 8 bytes.
        assertArrayEquals("合计 12\n".getBytes("GBK"), sent(socket, 8));
        receipt.feedAndCut();
        receipt.skipLine();
        receipt.printLine(2);
        // Together, these three calls write a cut command, two 0x60 feeds and two newlines, and
        // all 11 bytes are read at once.
        assertArrayEquals(new byte[]{0x1D, 0x56, 0, 0x1B, 0x4A, 0x60, 0x1B, 0x4A, 0x60, '\n', '\n'}, sent(socket, 11));

        Bitmap picture = Bitmap.createBitmap(4, 24, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        picture.setPixel(1, 0, Color.BLACK);
        picture.setPixel(2, 23, Color.BLACK);
        receipt.printBitmap(picture);
        // One 24-dot band, 4 columns wide, with 3 bytes per column and the top pixel in the high
        // bit. The black pixel at (1,0) gives 0x80 in column 1's first byte, and the one at (2,23)
        // gives 1 in column 2's last byte.
        assertArrayEquals(new byte[]{'\n', 0x1B, 0x33, 0, 0x1B, 0x2A, 0x21, 4, 0,
                0, 0, 0, (byte) 0x80, 0, 0, 0, 0, 1, 0, 0, 0, 0x0A}, sent(socket, 22));

        // Two columns fill a 32-character line: 4 + 25 spaces + 3.
        assertEquals("Cola" + " ".repeat(25) + "1.5", receipt.printTwoData("Cola", "1.5"));

        receipt.closeIOAndSocket();
        receipt.printBitmap(picture);
    }

    @Test
    public void threeColumnsCutALongFirstColumn() {
        BltPrintReceipt receipt = BltPrintReceipt.getInstance();
        // The long first column is cut to eight characters plus "..". Both lines come to 32
        // characters, with the middle column at index 20 and the last column right-aligned.
        String line = receipt.printThreeData("Chocolate milk", "2", "9.00");
        assertEquals("Chocolat.." + " ".repeat(10) + "2" + " ".repeat(7) + "9.00", line);
        assertEquals("Tea" + " ".repeat(17) + "2" + " ".repeat(10) + "3", receipt.printThreeData("Tea", "2", "3"));
    }

    @Test
    public void linkStateAndResponseCodes() throws Exception {
        assertEquals(-10, BltUtil.init(app).getRetCode());
        assertTrue(BltManager.getInstance().notReadyGo(app));

        BluetoothDevice phone = bond("00:11:22:33:44:66", 0x020C);
        bonded(phone);
        assertEquals(-12, BltUtil.init(app).getRetCode());
        assertTrue(BltManager.getInstance().notReadyGo(app));

        BltManager manager = BltManager.getInstance();
        assertTrue(manager.linkDevice("00:11:22:33:44:77"));
        BluetoothSocket socket = manager.getmBluetoothSocket();
        manager.registerBltChangeReceiver(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // The receiver runs on the main looper, so the looper must idle before the socket is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(socket.isConnected());
        manager.unregisterBltChangeReceiver(app);
        assertTrue(manager.disLinkDevice());
        manager.closeStream();
        assertNull(manager.getmBluetoothSocket());

        BluetoothDevice printer = bond("00:11:22:33:44:55", 0x1F00);
        bonded(phone, printer);
        // With the 0x1F00 device bonded, notReadyGo reports ready, yet init still fails to connect
        // and returns -11.
        assertFalse(manager.notReadyGo(app));
        // the only socket this host hands out is closed above, so the printer can't be reached
        assertEquals(-11, BltUtil.init(app).getRetCode());
        manager.autoConnect("00:11:22:33:44:55");
        assertNull(manager.getmBluetoothSocket());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Dropping the singleton again makes the next init see Bluetooth as unsupported, which
        // returns -1.
        ReflectionHelpers.setStaticField(BltManager.class, "bltManager", null);
        assertEquals(-1, BltUtil.init(app).getRetCode());
    }
}
