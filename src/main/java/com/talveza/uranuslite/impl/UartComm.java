/*
 * Holds the state of a UART link as a lazily created shared object: a connect status, file
 * descriptor, receive timeout and cancel flag, plus the parameters given by setUartParam. connect
 * returns early if a descriptor or a non-disconnected status is already present. Otherwise it
 * resets the state and validates the attribute string as four comma-separated fields accepted by
 * SerialPortUtils before parsing them. reset returns the state to disconnected with a cleared
 * descriptor and timeout.
 */
package com.talveza.uranuslite.impl;

import android.text.TextUtils;

import com.talveza.hdm.IComm;
import com.talveza.hdm.entity.UartParam;
import com.talveza.hdm.exceptions.CommException;
import com.talveza.hdm.exceptions.ECommException;
import com.talveza.hdm.utils.AppLog;
import com.talveza.hdm.utils.SerialPortUtils;

public class UartComm implements IComm {
    public static final String TAG = "IComm";
    public static volatile UartComm instance = null;
    public EConnectStatus connectStatus = EConnectStatus.DISCONNECTED;
    public long recvTimeout;
    public boolean cancelled;
    public UartParam uartParam;
    public int fd = -1;

    public static UartComm getInstance() {
        if (instance == null) {
            synchronized (IccDeviceImpl.class) {
                if (instance == null) {
                    instance = new UartComm();
                }
            }
        }
        return instance;
    }


    @Override
    public void cancelRecv() {
        this.cancelled = true;
        AppLog.d(TAG, "cancelRecv>>>");
    }

    @Override
    public synchronized void connect() throws CommException {

        // A descriptor above 0 or any status other than DISCONNECTED makes this return at once, so
        // a new connect first needs reset to run.
        if (fd > 0 || connectStatus != EConnectStatus.DISCONNECTED){
            return;
        }

        reset();

        if (uartParam == null || TextUtils.isEmpty(uartParam.getAttr())){
            throw new CommException(ECommException.COMM_ERR_PARAM);
        }

        // Example: "9600,N,8,1" passes the count check, while "9600,N,8," splits to only three
        // fields because split drops trailing empty strings, and is rejected as a parameter error.
        String[] all = uartParam.getAttr().split(",");
        if (all == null || all.length != 4){
            throw new CommException(ECommException.COMM_ERR_PARAM);
        }

        boolean isSet = SerialPortUtils.isParamCorrect(all);
        if (!isSet){
            throw new CommException(ECommException.COMM_ERR_INIT);
        }

        int baud = Integer.parseInt(all[0]);
        // Only the first character of the second field is used as parity, so "N" and "None" both
        // give 'N'.
        char parity = all[1].toCharArray()[0];
        int datab = Integer.parseInt(all[2]);
        int stop = Integer.parseInt(all[3]);
    }


    @Override
    public synchronized void disconnect() throws CommException {

    }

    @Override
    public synchronized void send(byte[] data, int datalen) throws CommException {

    }

    @Override
    public synchronized int recv(byte[] data, int datalen) throws CommException {
        return -1;
    }

    @Override
    public EConnectStatus getConnectStatus() {
        return this.connectStatus;
    }

    @Override
    public long getRecvTimeout() {
        return this.recvTimeout;
    }

    /**
     * Returns to the closed state without closing any handle.
     */
    @Override
    public void reset() {
        this.fd = -1;
        this.connectStatus = EConnectStatus.DISCONNECTED;
        this.recvTimeout = 0;
    }

    @Override
    public void setRecvTimeout(long timeout) {
        this.recvTimeout = timeout;
    }

    public void setUartParam(UartParam uartParam){
        this.uartParam = uartParam;
    }
}
