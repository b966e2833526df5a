/*
 * Wraps an ICC error as an exception under module name "ICC", from an enum constant's code and
 * message or from explicit values.
 */
package com.talveza.hdm.exceptions;

public class IccDevException extends AGeneralException {
	public static final String MODULE = "ICC";
	public static final long serialVersionUID = 1L;
	
	
	public IccDevException(EIccDevException retCode) {
		super(MODULE, retCode.getErrCodeFromBasement(), retCode.getErrMsg());
	}
	public IccDevException(int errCode,String errMsg) {
		super(MODULE, errCode, errMsg);
	}
}
