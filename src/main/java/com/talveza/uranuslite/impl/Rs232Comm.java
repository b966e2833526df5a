/*
 * Serial (RS-232) link shared as one instance from getInstance and configured with setParam before
 * connect. connect does nothing while a descriptor or a non-DISCONNECTED status is held. Otherwise
 * it clears state with reset, checks that the UartParam attribute has four comma-separated fields
 * that SerialPortUtils accepts, and parses them into baud rate, parity, data bits and stop bits.
 * Receive cancellation and timeout are plain fields that the caller sets.
 */
package com.talveza.uranuslite.impl;

import android.text.TextUtils;

import com.talveza.hdm.IComm;
import com.talveza.hdm.entity.UartParam;
import com.talveza.hdm.exceptions.CommException;
import com.talveza.hdm.exceptions.ECommException;
import com.talveza.hdm.utils.AppLog;
import com.talveza.hdm.utils.SerialPortUtils;

public class Rs232Comm implements IComm {
    public static final String TAG = "RS232Comm";

    public long recvTimeout;
    public EConnectStatus connectStatus = EConnectStatus.DISCONNECTED;
    public int fd = -1;
    public boolean cancelled;
    public UartParam param;
    public static volatile Rs232Comm instance;

    /**
     * Creates the shared instance lazily and takes the class lock only while the instance is still
     * null.
     */
    public static Rs232Comm getInstance() {
        if (instance == null) {
            synchronized (Rs232Comm.class) {
                if (instance == null) {
                    instance = new Rs232Comm();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void connect() throws CommException {
        // A descriptor of 0 does not count as open here; connect returns early only for values
        // above 0 or a status other than DISCONNECTED.
        if (this.fd > 0 || this.connectStatus != EConnectStatus.DISCONNECTED) {
            return;
        }
        // reset also sets recvTimeout to 0, so a timeout set before connect is lost and has to be
        // set again afterwards.
        reset();

        if (this.param == null || TextUtils.isEmpty(this.param.getAttr())) {
            throw new CommException(ECommException.COMM_ERR_PARAM);
        }

        // For "115200,N,8,1" this gives baud 115200, parity 'N', 8 data bits and 1 stop bit. split
        // drops trailing empty fields, so "9600,N,8," yields three parts and is rejected.
        String[] split = this.param.getAttr().split(",");
        if (split == null || split.length != 4) {
            throw new CommException(ECommException.COMM_ERR_PARAM);
        }
        final boolean correct = SerialPortUtils.isParamCorrect(split);
        if (!correct) {
            throw new CommException(ECommException.COMM_ERR_INIT);
        }
        int baudrate = Integer.parseInt(split[0]);
        char parity = split[1].toCharArray()[0];
        AppLog.d(TAG, "configArr_chars: " + parity + " intValue: " + (int) parity);
        int databits = Integer.parseInt(split[2]);
        int stopbits = Integer.parseInt(split[3]);
    }

    @Override
    public synchronized void disconnect() throws CommException {
    }

    @Override
    public synchronized void send(byte[] sendData, int length) throws CommException {
    }

    @Override
    public synchronized int recv(byte[] recvData, int receLength) throws CommException {
        return -1;
    }

    @Override
    public void cancelRecv() {
        this.cancelled = true;
        AppLog.d(TAG, "cancelRecv>>>");
    }

    @Override
    public void setRecvTimeout(long timeout) {
        this.recvTimeout = timeout;
    }

    @Override
    public long getRecvTimeout() {
        return this.recvTimeout;
    }

    @Override
    public EConnectStatus getConnectStatus() {
        return this.connectStatus;
    }

    @Override
    public void reset() {
        AppLog.d(TAG, "reset>> mFd: " + this.fd + " connectStatus: " + this.connectStatus);
        this.fd = -1;
        this.connectStatus = EConnectStatus.DISCONNECTED;
        this.recvTimeout = 0;
    }

    public void setParam(UartParam param) {
        this.param = param;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
