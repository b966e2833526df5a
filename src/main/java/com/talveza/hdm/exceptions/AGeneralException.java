/*
 * Abstract base for the module exceptions. Each instance stores a module name, a numeric code and
 * a message, and builds its Throwable message as module#code(msg). The four constructors add an
 * optional attached text, appended as [text], and an optional cause. For example, module COMM,
 * code 2 and message send error give COMM#2(send error).
 */
package com.talveza.hdm.exceptions;

/**
 * @Description : 通用异常基类
 */
public abstract class AGeneralException extends Exception {
    public static final long serialVersionUID = 1L;
    public static final int CUSTOMER_ERRCODE_BASE = 10000;

    public String errModule = "";

    public String errMsg = "";

    public int errCode;

    public AGeneralException(String errModule, int errCode, String errMsg) {
        super(errModule + "#" + errCode + "(" + errMsg + ")");
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrModule() {
        return errModule;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * attachedMsg appears only inside the composed message text and no field keeps it, so
     * getErrMsg() returns errMsg without it.
     */
    public AGeneralException(String errModule, int errCode, String errMsg, String attachedMsg) {
        super(errModule + "#" + errCode + "(" + errMsg + ")" + "[" + attachedMsg + "]");
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * Passing th to super keeps the original failure reachable through getCause().
     */
    public AGeneralException(String errModule, int errCode, String errMsg, Throwable th) {
        super(errModule + "#" + errCode + "(" + errMsg + ")", th);

        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public AGeneralException(String errModule, int errCode, String errMsg, String attachedMsg, Throwable th) {
        super(errModule + "#" + errCode + "(" + errMsg + ")" + "[" + attachedMsg + "]", th);
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
