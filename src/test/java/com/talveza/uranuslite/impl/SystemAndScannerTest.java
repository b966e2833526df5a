/*
 * Exercises the system and scanner parts of the library. Terminal info is read from overridden
 * system properties and a shadowed TelephonyManager, and user data and random bytes are checked by
 * round trip. Brightness and beeps are checked through the window and ShadowToneGenerator, and
 * generated codes are read back with ZXing. The scan tests follow the listener calls collected in
 * heard; these arrive, from the scanner activity or from a result broadcast, once the main looper
 * is idled.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talveza.hdm.IHDM;
import com.talveza.hdm.IScanner;
import com.talveza.hdm.ISys;
import com.talveza.hdm.entity.EBeepMode;
import com.talveza.hdm.entity.EScannerType;
import com.talveza.hdm.entity.ETermInfoKey;
import com.talveza.hdm.scanner.ui.CustomViewFinderScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemAndScannerTest {
    private IHDM hdm;
    private Application app;
    private final List<String> heard = new ArrayList<>();
    /**
     * Records callbacks in order, so tests can assert that read or cancel comes before finish.
     */
    private final IScanner.IScanListener listener = new IScanner.IScanListener() {
        @Override
        public void onFinish() {
            heard.add("finish");
        }

        @Override
        public void onRead(String type, String content) {
            heard.add("read " + type + " " + content);
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    };

    @Before
    public void setUp() {
        hdm = TestHdm.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void termInfoComesFromTheTerminal() {
        // SN, the SP versions and the baseband come from these properties. IMEI and MEID need
        // READ_PHONE_STATE granted before getTermInfo reads them.
        ShadowSystemProperties.override("vendor.jchsmart.device.sn", "TS1234567890");
        ShadowSystemProperties.override("vendor.jchsmart.device.spBootVersion", "SPB-1.2");
        ShadowSystemProperties.override("vendor.jchsmart.device.spCoreVersion", "SPC-3.4");
        ShadowSystemProperties.override("gsm.version.baseband", "BB-5.6");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei(0, "861234567890123");
        shadowOf(telephony).setMeid(0, "A1000012345678");

        ISys sys = hdm.getSys();
        Map<ETermInfoKey, String> info = sys.getTermInfo();
        assertEquals("TS1234567890", info.get(ETermInfoKey.SN));
        assertEquals("SPB-1.2", info.get(ETermInfoKey.SP_VER));
        assertEquals("SPC-3.4", info.get(ETermInfoKey.SP_CORE_VER));
        assertEquals("BB-5.6", info.get(ETermInfoKey.BAN_VER));
        assertEquals(Build.MODEL, info.get(ETermInfoKey.MODEL));
        assertEquals(Build.DISPLAY, info.get(ETermInfoKey.AP_VER));
        assertEquals("861234567890123", info.get(ETermInfoKey.IMEI));
        assertEquals("A1000012345678", info.get(ETermInfoKey.MEID));
        // readTUSN gives the same serial number as the SN entry.
        assertEquals("TS1234567890", sys.readTUSN());
        // The date is expected as 14 digits starting with 20.
        assertTrue(sys.getDate().matches("20\\d{12}"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), sys.getSystemLanguage());
    }

    @Test
    public void randomBytesAndUserData() {
        ISys sys = hdm.getSys();
        byte[] first = sys.getRandom(16);
        assertEquals(16, first.length);
        // Two 16-byte draws are expected to differ.
        assertFalse(Arrays.equals(first, sys.getRandom(16)));
        assertEquals(0, sys.saveUserData("merchant=42"));
        assertEquals("merchant=42", sys.restoreUserData());
        // Saving null is refused with -1.
        assertEquals(-1, sys.saveUserData(null));
    }

    @Test
    public void brightnessAndBeeps() {
        ISys sys = hdm.getSys();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Brightness 128 out of 255 sets the window value to 128 / 255, about 0.502, and reads
        // back as 128.
        sys.setScreenBrightness(activity, 128);
        assertEquals(128, sys.getSystemBrightness(activity));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Each mode returns true and plays one tone. A sound Uri that does not resolve returns
        // false and adds no tone, so the list holds three: TONE_PROP_BEEP for PROMT and SUCCESS,
        // and TONE_PROP_BEEP2 for ERROR.
        assertTrue(sys.beep(EBeepMode.PROMT, null));
        assertTrue(sys.beep(EBeepMode.SUCCESS, null));
        assertTrue(sys.beep(EBeepMode.ERROR, null));
        assertFalse(sys.beep(EBeepMode.SUCCESS, Uri.parse("content://media/internal/audio/media/404")));
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        assertEquals(Arrays.asList(ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP,
                ToneGenerator.TONE_PROP_BEEP2), tones);
    }

    @Test
    public void codesThatZxingReadsBack() throws Exception {
        IScanner scanner = hdm.getScanner(EScannerType.REAR);
        // A 10x10 logo is drawn into the code, and ZXing must still decode the text at 300x300.
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap qr = scanner.createQRCode("https://pay.example/t/42", 300, logo);
        assertEquals(300, qr.getWidth());
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals("https://pay.example/t/42", new QRCodeReader().decode(binary).getText());

        // The barcode bitmap has exactly the width and height asked for.
        Bitmap bar = scanner.createBarCode("6922711", BarcodeFormat.CODE_128, 320, 120, null, true);
        assertEquals(320, bar.getWidth());
        assertEquals(120, bar.getHeight());
    }

    @Test
    public void scanRefusedForWantOfALicence() {
        // The front scanner launches the viewfinder activity with camera id 1 and a key code among
        // its extras.
        IScanner scanner = hdm.getScanner(EScannerType.FRONT);
        assertTrue(scanner.open(app));
        scanner.start(listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomViewFinderScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("YOUR_KEY_CODE", started.getStringExtra("KEY_CODE"));
        assertEquals(1, started.getIntExtra("CAMERA_ID", -1));

        // Creating the activity from that intent and idling the main looper lets it refuse the
        // scan. It finishes, and the listener hears cancel, then finish.
        Activity activity = Robolectric.buildActivity(CustomViewFinderScannerActivity.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("cancel", "finish"), heard);
        scanner.close();
    }

    @Test
    public void scanPaths() {
        IScanner scanner = hdm.getScanner(EScannerType.REAR);
        // open fails when given no context.
        assertFalse(scanner.open(null));
        assertTrue(scanner.open(app));
        scanner.start(listener);
        // A result broadcast with FLAGS 0, the content and the format becomes onRead with format
        // and content, followed by onFinish.
        app.sendBroadcast(new Intent("android.intent.action.QRCodeScanner").putExtra("FLAGS", 0)
                .putExtra("QR_CODE_STR", "6922711").putExtra("QR_CODE_FORMAT", "CODE_128"));
        // Broadcast delivery runs on the main looper, so it must be idled before heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("read CODE_128 6922711", "finish"), heard);
        // Scan results are taken from this app alone.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction("android.intent.action.QRCodeScanner")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        scanner.close();
    }
}
