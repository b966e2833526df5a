/*
 * Turns an ECommException entry into an exception of module COMM, using the entry's code and its
 * localized message.
 */
package com.talveza.hdm.exceptions;

public class CommException extends AGeneralException {
    public static final String MODULE = "COMM";
    public static final long serialVersionUID = 1L;

    public CommException(ECommException eMsg) {
        super(MODULE, eMsg.getErrCodeFromBasement(), eMsg.getErrMsg());
    }
}
