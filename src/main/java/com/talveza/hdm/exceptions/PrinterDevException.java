/*
 * Turns a printer error into an exception under module name "PRINTER". The enum form picks the
 * Chinese or English message from the default locale at construction.
 */
package com.talveza.hdm.exceptions;

public class PrinterDevException extends AGeneralException {
	public static final String MODULE = "PRINTER";
	public static final long serialVersionUID = 1L;


	public PrinterDevException(EPrintDevException retCode) {
		super(MODULE, retCode.getErrCodeFromBasement(), retCode.getErrMsg());
	}

	public PrinterDevException(int errCode, String errMsg) {
		super(MODULE, errCode, errMsg);
	}
}
