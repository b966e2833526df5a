/*
 * Lists IC card device errors. Each entry has a code and two messages, and Utils.isZh() chooses
 * which message to return. setErrCode changes the code stored in an enum constant. Each constant
 * is a single shared instance, so the new code is seen everywhere that constant is used for the
 * rest of the process.
 */
package com.talveza.hdm.exceptions;

import com.talveza.hdm.utils.Utils;

public enum EIccDevException {
    ERR_TRANSFER(-0x0a, "unexpected error", "传输错误"),
    DEVICES_ERR_UNEXPECTED(0x61, "unexpected error", "未知异常"),
    ICC_ERR_DATA_LEN(0x05,"data length error","发送数据dataIn长度异常"),
    ICC_ERR_NO_RESET(0x07,"no reset error","没有复位卡片"),
    ICC_ERR_NOT_CALL(0x08,"not call error","不能通信或没上电"),
    IC_ERROR_INSERT(0x09, "ic insert error", "IC卡初始化失败"),

    IC_ERROR_POWERON(-0x02, "ic error poweron", "IC卡上电失败"),
    IC_ERROR_POWEROFF(-0x03, "ic error poweroff", "IC卡下电失败"),
    IC_ERROR_CLOSE(-0x04, "ic error close", "IC卡关闭失败"),



    ICC_ERR_OTHER(-998, "err other", "其他错误")
    ;

    public int errCodeFromBasement;

    public String errMsgCn;
    public String errMsgEn;

    EIccDevException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCodeFromBasement = errCodeFromBasement;
        this.errMsgCn = errMsgCn;
        this.errMsgEn = errMsgEn;
    }

    public int getErrCodeFromBasement() {
        return errCodeFromBasement;
    }

    public String getErrMsg(){
        return Utils.isZh() ? errMsgCn : errMsgEn;
    }

    /**
     * The new value is stored without any check and replaces the code given in the declaration.
     */
    public void setErrCode(int errCodeFromBasement){
        this.errCodeFromBasement = errCodeFromBasement;
    }
}
