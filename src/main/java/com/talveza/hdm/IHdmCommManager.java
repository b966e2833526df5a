/*
 * Hands out IComm channels for UART links, each configured by a UartParam.
 */
package com.talveza.hdm;

import com.talveza.hdm.entity.UartParam;

/** 设备通讯控制{@link IComm} */
public interface IHdmCommManager {
    IComm getUartComm(UartParam uartParam);

    IComm getRS232UartComm(UartParam uartParam);
}
