/*
 * Checks that the engine's HDM is the same object TestHdm starts, and that each device getter
 * returns the same non-null object on a second call.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.talveza.hdm.IHDM;
import com.talveza.hdm.entity.EPedType;
import com.talveza.hdm.entity.EPiccType;
import com.talveza.hdm.entity.EScannerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HdmProviderTest {

    @Test
    public void getHdmHandsOutEachDeviceOnce() {
        IHDM hdm = TestHdm.start();
        assertSame(hdm, UranusLiteEngine.getInstance().getHDM(RuntimeEnvironment.getApplication()));
        // Two full rounds of getters, compared position by position, catch a getter that builds a
        // new device on each call.
        Object[] first = devices(hdm);
        Object[] second = devices(hdm);
        for (int i = 0; i < first.length; i++) {
            assertNotNull("device " + i, first[i]);
            assertSame("device " + i, first[i], second[i]);
        }
    }

    /**
     * The array order gives the index in a failure message; for example, "device 5" is the
     * printer.
     */
    private static Object[] devices(IHDM hdm) {
        return new Object[]{hdm.getMag(), hdm.getIcc(), hdm.getPicc(EPiccType.INTERNAL),
                hdm.getCardReaderHelper(), hdm.getPed(EPedType.INTERNAL), hdm.getPrinter(),
                hdm.getScanner(EScannerType.REAR), hdm.getSys(), hdm.getCommManager()};
    }
}
