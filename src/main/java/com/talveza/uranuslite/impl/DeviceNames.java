/*
 * Device name strings under the cloudpos.device prefix, one per peripheral: card readers such as
 * the magstripe, contactless, ID and smart-card readers; output devices such as the printer, LED
 * and secondary display; and the HSM, PIN pad, serial port, cash drawer, fingerprint, EMV and
 * signature devices. Each is a plain constant string, and callers match devices by exact text.
 */
package com.talveza.uranuslite.impl;

public class DeviceNames {

    public static final String msrDevice = "cloudpos.device.msr";
    public static final String hsmDevice = "cloudpos.device.hsm";

    public static final String rfCardReaderDevice = "cloudpos.device.rfcardreader";
    public static final String idCardReaderDevice = "cloudpos.device.idcardreader";

    public static final String printerDevice = "cloudpos.device.printer";
    public static final String pinpadDevice = "cloudpos.device.pinpad";

    public static final String smartCardReaderDevice = "cloudpos.device.smartcardreader";
    public static final String serialPortDevice = "cloudpos.device.serialport";
    public static final String ledDevice = "cloudpos.device.led";
    public static final String cashDrawerDevice = "cloudpos.device.cashdrawer";
    public static final String secondaryDisplayDevice = "cloudpos.device.secondarydisplay";
    public static final String fingerprintDevice = "cloudpos.device.fingerprint";
    public static final String emvDevice = "cloudpos.device.emv";
    public static final String signatureDevice = "cloudpos.device.signature";
}
