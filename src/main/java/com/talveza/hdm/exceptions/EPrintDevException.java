/*
 * Lists the printer error cases, each pairing an integer code with an English and a Chinese
 * message. PrinterDevException takes a constant and hands its code and chosen message to its
 * superclass. Codes 97 to 102 cover general failures, 1 to 18 the printer's own reports, and -1006
 * a null bitmap being appended.
 */
package com.talveza.hdm.exceptions;

import com.talveza.hdm.utils.Utils;

public enum EPrintDevException {
	/**
	 * 基座异常
	 */
	DEVICES_ERR_UNEXPECTED(97, "unexpected error", "未知异常"),
	DEVICES_ERR_INVALID_ARGUMENT(98,"invalid argument error","参数错误"),
	DEVICES_ERR_CONNECT(99, "connect error", "RPC I/O 连接异常"),
	DEVICES_ERR_NO_SUPPORT(100, "not support error", "不支持" ),
	DEVICES_ERR_NO_PERMISSION(101, "no permission error", "无权限异常"),
	ERROR_DISABLED(102, "module disabled", "模块被禁用"),

	/**
	 * 外设返回异常
	 */
	PRINTER_ERR_BUSY(1, "busy error", "打印机忙"),
	PRINTER_ERR_OUT_OF_PAPER(2, "out of paper error", " 打印机缺纸"),
	PRINTER_ERR_DATA_PACKET_ERROR(3, "data packet error", "打印数据包格式错"),
	PRINTER_ERR_PRINTER_PROBLEMS(4, "printer error", "打印机故障"),
	PRINTER_ERR_PRINTER_OVER_HEATING(5, "printer over heating", " 打印机过热"),
	PRINTER_ERR_PRINT_UNFINISHED(6, "print unfinished error", "打印未完成"),
	PRINTER_ERR_LACK_OF_FONT(7, "lack of font error", "打印机未装字库"),
	PRINTER_ERR_TOO_LONG(8, "too long error", "数据包过长"),
	PRINTER_ERR_VOLTAGE_TOO_LOW(9, "voltage is too low", "打印机电压过低"),
	PRINTER_ERR_CUT_PAPER(10, "cut paper error", "切纸异常"),
	PRINTER_ERR_COVER_OPEN(11, "cover open error", "开盖错误(支持E500 E800)"),
	PRINTER_ERR_CUTTER_JAM(12, "cut jam error", "切刀异常(支持E500 E800)"),
	PRINTER_ERR_UNSUPPORTED_ENCODING(13, "unsupported encoding error", "不支持的编码"),
	PRINTER_ERR_FONT_FORMAT_ERR(14, "font file format error", "字体文件名错误"),
	PRINTER_ERR_FONT_NOT_EXIST(15, "font not exist error", "字体不存在"),
	PRINTER_ERR_OPEN(16, "open error", "模块开启错误"),
	PRINTER_ERR_BITMAP(17, "bitmap is null or width too  wide", "图片数据为空或者宽度大于384"),
	PRINTER_ERR_CLOSE(18, "close error", "模块关闭错误"),

	PRINTER_APPEND_BITMAP_NULL(-1006, "append bitmap is null", "追加的图片为空"),

	;
	
	/**
	 * Every constant in this list has a distinct code, so a code names exactly one case.
	 */
	public int errCodeFromBasement;
	
	public String errMsgEn;
	
	public String errMsgCn;

	EPrintDevException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
		this.errCodeFromBasement = errCodeFromBasement;
		this.errMsgCn = errMsgCn;
		this.errMsgEn = errMsgEn;
	}

	public int getErrCodeFromBasement() {
		return errCodeFromBasement;
	}

	/**
	 * Picks the message from the default locale at each call through Utils.isZh: a language ending
	 * in "zh" gets the Chinese text, and any other language gets the English one.
	 */
	public String getErrMsg(){
		return Utils.isZh() ? errMsgCn : errMsgEn;
	}

}
