/*
 * A lazily created shared manager that hands out communication objects, setting the caller's
 * parameters on each one before returning it.
 */
package com.talveza.uranuslite.impl;

import com.talveza.hdm.IComm;
import com.talveza.hdm.IHdmCommManager;
import com.talveza.hdm.entity.UartParam;

public class HdmCommManager implements IHdmCommManager {
    public static volatile HdmCommManager instance;

    public static HdmCommManager getInstance(){
        if (instance == null) {
            synchronized (IccDeviceImpl.class) {
                if (instance == null) {
                    instance = new HdmCommManager();
                }
            }
        }
        return instance;
    }

    @Override
    public IComm getRS232UartComm(UartParam param){
        Rs232Comm com = Rs232Comm.getInstance();
        com.setParam(param);
        return com;
    }

    @Override
    public IComm getUartComm(UartParam param) {
        // UartComm.getInstance returns one shared object, so each call replaces the parameters
        // seen by every earlier holder of it.
        UartComm com = UartComm.getInstance();
        com.setUartParam(param);
        return com;
    }
}
