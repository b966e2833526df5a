package com.lorbevan;

/**
 * The outcome of a Bluetooth printer lookup: 0 on success, a negative BltManager code otherwise.
 */
public class BltResponse {
    private final int retCode;
    private final String retMsg;

    public BltResponse(int retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
