/*
 * Builds an exception tagged with module name "PED" from an enum constant's code and message.
 */
package com.talveza.hdm.exceptions;

public class PedDevException extends AGeneralException {
	public static final String MODULE = "PED";
	public static final long serialVersionUID = 1L;

	public PedDevException(EPedDevException retCode){
		super(MODULE, retCode.getErrCodeFromBasement(), retCode.getErrMsg());
	}
}
