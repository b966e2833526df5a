/*
 * Lists magnetic card reader errors. All codes are negative, running from -1 to -7 plus -10. Each
 * entry's message comes back in English or Chinese, as Utils.isZh() selects.
 */
package com.talveza.hdm.exceptions;

import com.talveza.hdm.utils.Utils;

public enum EMagDevException {
    CONNECT_ERR(-0x0a, "connect_error", "传输错误"),
    OPEN_ERR(-0x01,"open error", "打开错误"),
    CLOSE_ERR(-0x02, "close error", "关闭异常"),
    RESET_ERR(-0x03, "reset error","重置异常"),
    READ_ERR(-0x04, "read error", "读取异常"),
    /**
     * READ_ERR and READ_ERR_TRACK share the English text read error, so only the code or the
     * Chinese text tells them apart.
     */
    READ_ERR_TRACK(-0x05, "read error", "读取磁道数据为空"),
    READING_ERR(-0x06, "reading", "正在读取"),
    STOP_CARD(-0x07, "stop card", "主动退出寻卡");

    public int errCodeFromBasement;

    public String errMsgCn;
    public String errMsgEn;

    EMagDevException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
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
}
