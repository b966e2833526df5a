/*
 * Lists communication and device errors. Each entry has a code, an English message and a Chinese
 * message. Negative codes such as -0x02 and positive codes such as 0x02 are different entries.
 * getErrMsg picks the Chinese text when Utils.isZh() is true and the English text otherwise.
 */
package com.talveza.hdm.exceptions;

import com.talveza.hdm.utils.Utils;

public enum ECommException {
    COMM_ERR_PARAM(-0x02, "param error", "参数错误"),
    COMM_ERR_INIT(-0xfb1, "init error", "初始化失败"),
    COMM_ERR_NOT_OPEN(-0xfa4, "comm not open error", "端口未打开"),

    DEVICES_ERR_UNEXPECTED(0x61, "unexpected error", "未知异常"),
    DEVICES_ERR_NULL_POINT(0x62, "null point error", "RPC 参数为NULL"),
    DEVICES_ERR_CONNECT(0x63, "connect error", "RPC I/O 连接异常"),
    DEVICES_ERR_NO_SUPPORT(0x64, "not support error", "不支持"),

    /**
     * COMM_ERR_CONNECT and DEVICES_ERR_CONNECT share the English text connect error, so only the
     * code tells them apart.
     */
    COMM_ERR_CONNECT(0x01, "connect error", "连接失败"),
    COMM_ERR_SEND(0x02, "send error", "发送失败"),
    COMM_ERR_RECV(0x03, "recv error", "接收失败"),
    COMM_ERR_DISCONNECT(0x04,"disconnect error","断开连接失败"),
    COMM_ERR_HTTP_GET(0x05, "http get error", "HTTP GET失败"),
    COMM_ERR_HTTP_POST(0x06, "http post error", "HTTP\u3000POST失败"),
    COMM_ERR_CANCEL(0x07, "canceled", "用户取消"),
    COMM_ERR_KEY_MANAGEMENT(0x08,"key management error", "密钥管理错误");

    public int errCodeFromBasement;
    public String errMsgCn;
    public String errMsgEn;

    /**
     * The constructor takes the English message before the Chinese one, which is the reverse of
     * the field order above.
     */
    ECommException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCodeFromBasement = errCodeFromBasement;
        this.errMsgCn = errMsgCn;
        this.errMsgEn = errMsgEn;
    }

    public int getErrCodeFromBasement() {
        return errCodeFromBasement;
    }

    /**
     * The language is checked on every call, so one entry can return different text if the
     * Utils.isZh() result changes.
     */
    public String getErrMsg(){
        return Utils.isZh() ? errMsgCn : errMsgEn;
    }
}
