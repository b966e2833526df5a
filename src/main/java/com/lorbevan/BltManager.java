/*
 * Manages one shared Bluetooth Classic connection to a paired printer over an RFCOMM socket.
 * initBltManager must run first to fetch the adapter from the system BluetoothManager, and every
 * lookup and connect method reads that adapter. linkDevice, connect, disLinkDevice, closeStream
 * and the state receiver all share the single mBluetoothSocket field: a successful connect keeps
 * it open, and a failure resets it to null. getBltList and notReadyGo scan the bonded devices by
 * major class to decide whether a printer is present, and getBltList reports the outcome as a
 * BltResponse code. Registering the receiver lets the socket be closed when Bluetooth starts
 * turning off.
 */
package com.lorbevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BltManager {
    private final static String TAG = BltManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one adapter and
     * one socket.
     */
    private static BltManager bltManager = new BltManager();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The standard Serial Port Profile UUID; both connect paths open their RFCOMM socket against
     * the service record with this UUID.
     */
    public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothManager bluetoothManager;
    /**
     * Null until a connect attempt, and reset to null after a failed connect or closeStream;
     * disLinkDevice closes the socket but keeps the reference.
     */
    private BluetoothSocket mBluetoothSocket;

    /**
     * Negative codes carried by BltResponse from getBltList; 0 means success and -1 means there is
     * no adapter.
     */
    public static final int NO_PAIRED_DEVICE = -10;
    public static final int ERR_CONNECT = -11;
    public static final int NO_BLUETOOTH_PRINT_DEVICE = -12;

    private BltManager() {
    }


    public static BltManager getInstance() {
        if (bltManager == null) {
            bltManager = new BltManager();
        }
        return bltManager;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public BluetoothSocket getmBluetoothSocket() {
        return mBluetoothSocket;
    }

    /**
     * Returns early once a manager is stored, so the adapter is fetched only once; if the system
     * gives no manager, the adapter stays null and a later call tries again.
     */
    public void initBltManager(Context context) {
        if (this.bluetoothManager != null) {
            return;
        }
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (this.bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }
    /**
     * Cancels any running scan, then removes the same receiver that registerBltChangeReceiver
     * added.
     */
    public void unregisterReceiver(Context context){
        if(getmBluetoothAdapter()!=null){
            getmBluetoothAdapter().cancelDiscovery();
        }
        context.unregisterReceiver(mReceiver);
    }

    /**
     * Reads the adapter without a null check, so initBltManager must already have found an
     * adapter.
     */
    public Set<BluetoothDevice> getAllPrintDeviced() {
        Set<BluetoothDevice> pairedDevices = getmBluetoothAdapter().getBondedDevices();
        return pairedDevices;
    }

    /**
     * 获取已经配对的列表
     *
     * @return
     */
    public Set<BluetoothDevice> getPairedDeviced() {
        if (getmBluetoothAdapter() == null) {
            return null;
        }
        Set<BluetoothDevice> pairedDevices = getmBluetoothAdapter().getBondedDevices();
        return pairedDevices;
    }

    /**
     * Reuses a socket that is still connected; otherwise it resolves the address, opens an RFCOMM
     * socket and blocks in connect. Unlike connect(BluetoothDevice), it does not cancel discovery
     * first.
     */
    public boolean linkDevice(String addressValue) {

        Log.i(TAG, "==========linkDevice===========addressValue= " + addressValue);
        if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
            Log.i(TAG, "==========linkDevice======mBluetoothSocket.isConnected()=====");
            return true;
        }

        BluetoothDevice remoteDevice = getmBluetoothAdapter().getRemoteDevice(addressValue);
        try {
            mBluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            mBluetoothSocket.connect();
            Log.i(TAG, "==========linkDevice=======succ====");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (mBluetoothSocket != null) {
                    mBluetoothSocket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                mBluetoothSocket = null;
            }
            Log.i(TAG, "==========linkDevice=======fail====");
            return false;
        }
    }

    /**
     * Returns true only when a socket existed and reports not connected after close; it returns
     * false with no socket or when close throws. The kept reference then fails the isConnected
     * check in linkDevice, so a new socket is opened.
     */
    public boolean disLinkDevice() {
        try {
            if (mBluetoothSocket != null) {
                Log.i("", "disLinkDevice mBluetoothSocket != null");
                mBluetoothSocket.close();
                return !mBluetoothSocket.isConnected();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: bonded devices {headset, printer of class 0x0600}. The headset is skipped and the
     * printer goes to createBond; if it connects, 0 is returned at once, otherwise printFlag is
     * set and the loop moves on, ending in ERR_CONNECT. With no printer-class device the result is
     * NO_BLUETOOTH_PRINT_DEVICE.
     */
    public BltResponse getBltList() {
        boolean printFlag = false;
        if (getmBluetoothAdapter() == null) {
            return new BltResponse(-1, "该设备不支持蓝牙");
        }
        Set<BluetoothDevice> pairedDevices = getmBluetoothAdapter().getBondedDevices();
        if (pairedDevices.isEmpty()) {
            return new BltResponse(NO_PAIRED_DEVICE, "没有匹配的蓝牙设备");
        }
        //遍历配对的蓝牙设备,判断设备是否为打印设备
        for (BluetoothDevice bluetoothDevice : pairedDevices) {

            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
            int deviceType = bluetoothClass.getMajorDeviceClass();
            Log.i(TAG, "BluetoothDevice:" + bluetoothDevice.getName());
            Log.i(TAG, "deviceType:" + deviceType);
            //1536<====>0x0600 IMAGING 成像
            //7936<====>0x1F00  UNCATEGORIZED未归类
            if (deviceType == BluetoothClass.Device.Major.IMAGING || deviceType == BluetoothClass.Device.Major.UNCATEGORIZED) {
                printFlag = true;
               // The first printer-class device that connects wins, and the remaining devices are
               // not tried.
               if(createBond(bluetoothDevice)){
                   return new BltResponse(0, "");
               }
            }
        }
        if (printFlag) {
            return new BltResponse(ERR_CONNECT, "连接失败，请检查蓝牙打印机是否已连接其他设备");
        }
        return new BltResponse(NO_BLUETOOTH_PRINT_DEVICE, "没有蓝牙打印设备");
    }

    /**
     * Shared by createBond and autoConnect; it returns early if the shared socket is already
     * connected, whichever device that socket belongs to.
     */
    private boolean connect(BluetoothDevice device) {
        try {
            if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
                Log.i(TAG, "========connect isConnected");
                return true;
            }
            mBluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            if (mBluetoothSocket != null) {
                Log.d("blueTooth", "----开始连接...");
            }
            // Any running scan is stopped before the blocking connect call.
            if (getmBluetoothAdapter().isDiscovering()) {
                getmBluetoothAdapter().cancelDiscovery();
            }

            if (!getmBluetoothSocket().isConnected()) {
                Log.d(TAG, "=========!getmBluetoothSocket().isConnected()==========");
                getmBluetoothSocket().connect();
            }
            Log.d("blueTooth", "-----已经链接");
            return true;
        } catch (Exception e) {
            Log.i("blueTooth", "-----...链接失败 ==" + e.getMessage());
            try {
                if (getmBluetoothSocket() != null) {
                    getmBluetoothSocket().close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (mBluetoothSocket != null) {
                    try {
                        mBluetoothSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mBluetoothSocket = null;
                    Log.i(TAG, "========connect isConnected");
                    e.printStackTrace();
                } else {
                    e.printStackTrace();
                }

            }
            return false;
        }
    }

    /**
     * Only devices already bonded go on to connect; for any other device it returns false without
     * starting a bond.
     */
    public boolean createBond(BluetoothDevice device) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            Log.i("TAGGGG",
                    device.getName() + " ----" + device.getType() + " " + device.getBluetoothClass().getDeviceClass());
            return connect(device);
        }
        return false;
    }

    /**
     * The result of connect is dropped, so the caller must check getmBluetoothSocket to learn
     * whether the link came up.
     */
    public void autoConnect(String bluetoothAddress) {
        if (getmBluetoothAdapter().isDiscovering()) {
            getmBluetoothAdapter().cancelDiscovery();
        }
        BluetoothDevice device = getmBluetoothAdapter().getRemoteDevice(bluetoothAddress);
        connect(device);
    }

    /**
     * If the adapter exists but is off, the system enable dialog is started; NEW_TASK is needed
     * when the context is not an Activity. It returns 0 without waiting for the user, so 0 means
     * an adapter exists, not that it is on.
     */
    public BltResponse checkBleDevice(Context context) {
        boolean iSupport = true;
        if (getmBluetoothAdapter() != null) {
            if (!getmBluetoothAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBtIntent);
            }
        } else {
            Log.i("blueTooth", "---该手机不支持蓝牙");
            iSupport = false;
        }
        if (iSupport) {
            return new BltResponse(0, "");
        } else {
            return new BltResponse(-1, "该设备不支持蓝牙");
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which matches no handled case and is ignored.
                    final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("TAG", "STATE_OFF");
                            //蓝牙已经关闭
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("TAG", "STATE_TURNING_OFF");
                            // Closing while the radio turns off ends the link on this side; the
                            // reference is kept, so linkDevice later opens a new socket.
                            try {
                                if (mBluetoothSocket != null) {
                                    mBluetoothSocket.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //蓝牙正在关闭
                            break;
                    }
                    break;
            }
        }
    };

    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  //蓝牙状态变化
        return filter;
    }

    public void registerBltChangeReceiver(Context context) {
        Log.v(TAG, "registerBltChangeReceiver");
        context.registerReceiver(mReceiver, makeFilter());
    }

    public void unregisterBltChangeReceiver(Context context) {
        Log.v(TAG, "unregisterBltChangeReceiver");
        context.unregisterReceiver(mReceiver);
    }

    /**
     * Closes the socket and forgets it, so the next link attempt starts from a fresh socket.
     */
    public void closeStream() {
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mBluetoothSocket = null;
            }
        }
    }

    /**
     * Calls initBltManager itself, so it can run before any other setup. It returns true when
     * nothing is bonded or no bonded device has a printer class. Example: {phone, printer} sets
     * true for the phone, then false for the printer and breaks, giving false.
     */
    public boolean notReadyGo(Context context) {
        initBltManager(context);
        Set<BluetoothDevice> pairedDevices = getPairedDeviced();
        boolean notReadyGo = false;
        if (pairedDevices == null || pairedDevices.size() == 0) {
            return true;
        } else {
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
                int deviceType = bluetoothClass.getMajorDeviceClass();
                Log.i(TAG, "BluetoothDevice:" + bluetoothDevice.getName());
                Log.i(TAG, "deviceType:" + deviceType);
                //1536<====>0x0600 IMAGING 成像
                //7936<====>0x1F00  UNCATEGORIZED未归类
                if (deviceType == BluetoothClass.Device.Major.IMAGING || deviceType == BluetoothClass.Device.Major.UNCATEGORIZED) {
                    notReadyGo = false;
                    break;
                }else{
                    notReadyGo = true;
                }
            }
        }
        return notReadyGo;
    }
}
