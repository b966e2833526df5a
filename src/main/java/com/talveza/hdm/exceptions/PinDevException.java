/*
 * Builds a "PIN" module exception from an enum constant's code and message, or from a code and
 * message the caller supplies.
 */
package com.talveza.hdm.exceptions;

public class PinDevException extends AGeneralException {
	public static final String MODULE = "PIN";
	public static final long serialVersionUID = 1L;
	
	public PinDevException(EPinDevException retCode) {
		super(MODULE, retCode.getErrCodeFromBasement(), retCode.getErrMsg());
	}

	public PinDevException(int errCode, String errMsg) {
		super(MODULE, errCode, errMsg);
	}
}
