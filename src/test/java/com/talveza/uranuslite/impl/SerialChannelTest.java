/*
 * Checks the UART and RS232 channels from the comm manager. Each channel keeps the very UartParam
 * object it was given. Each connects with a well-formed attribute string or a default parameter.
 * Malformed strings are refused with a CommException whose code is compared with the named
 * ECommException.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.talveza.hdm.IComm;
import com.talveza.hdm.IHdmCommManager;
import com.talveza.hdm.entity.UartParam;
import com.talveza.hdm.exceptions.CommException;
import com.talveza.hdm.exceptions.ECommException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialChannelTest {

    private static UartParam param(String attr) {
        UartParam param = new UartParam();
        param.setAttr(attr);
        return param;
    }

    @Test
    public void channelsConnectWithTheirParameters() throws Exception {
        IHdmCommManager manager = TestHdm.start().getCommManager();
        UartParam good = param("115200,n,8,1");
        IComm uart = manager.getUartComm(good);
        // The channel holds the caller's object itself, so assertSame passes.
        assertSame(good, ((UartComm) uart).uartParam);
        uart.connect();
        IComm rs232 = manager.getRS232UartComm(good);
        assertSame(good, ((Rs232Comm) rs232).param);
        rs232.connect();
        // After connect, the RS232 channel is expected to report DISCONNECTED.
        assertEquals(IComm.EConnectStatus.DISCONNECTED, rs232.getConnectStatus());
        // A UartParam with no attribute set also connects without an error.
        manager.getUartComm(new UartParam()).connect();
        manager.getRS232UartComm(new UartParam()).connect();
    }

    @Test
    public void badParametersAreRefused() {
        IHdmCommManager manager = TestHdm.start().getCommManager();
        // Strings with fewer than four fields, or no text at all, fail as COMM_ERR_PARAM. Four
        // fields with an unsupported rate or an unknown second field fail as COMM_ERR_INIT. Both
        // channel kinds are tried for each case.
        String[][] cases = {{"9600,n,8", "COMM_ERR_PARAM"}, {"", "COMM_ERR_PARAM"}, {"12345,n,8,1", "COMM_ERR_INIT"},
                {"9600,x,8,1", "COMM_ERR_INIT"}};
        for (String[] c : cases) {
            for (IComm comm : new IComm[]{manager.getUartComm(param(c[0])), manager.getRS232UartComm(param(c[0]))}) {
                try {
                    comm.connect();
                    fail(c[0]);
                } catch (CommException e) {
                    assertEquals(c[0], ECommException.valueOf(c[1]).getErrCodeFromBasement(), e.getErrCode());
                }
            }
        }
    }
}
