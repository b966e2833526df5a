/*
 * Builds an exception tagged with module name "PICC", taking its code and message either from an
 * enum constant or directly from the caller.
 */
package com.talveza.hdm.exceptions;

/**
 * NFC通道错误异常
 */
public class PiccDevException extends AGeneralException {
	public static final String MODULE = "PICC";
	public static final long serialVersionUID = 1L;
	public PiccDevException(EPiccDevException retCode) {
		super(MODULE, retCode.getErrCodeFromBasement(), retCode.getErrMsg());
	}

	public PiccDevException(int errCode, String errMsg) {
		super(MODULE, errCode, errMsg);
	}
}
