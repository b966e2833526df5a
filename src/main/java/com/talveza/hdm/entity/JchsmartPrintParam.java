/*
 * Printer constants in two groups: state codes 0 to 8, and operation results with 0 for success
 * and -4001 to -4012 for errors.
 */
package com.talveza.hdm.entity;

/**
 * 打印常量定义
 */
public class JchsmartPrintParam {
	//热敏打印状态机定义
	public static final int PRN_STATUS_FINISH = 0;		//打印结束
	public static final int PRN_STATUS_FREE = 1;		//空闲状态
	public static final int PRN_STATUS_PRINTTING = 2;	//打印中
	public static final int PRN_STATUS_LACKPAPER = 3;	//缺纸
	public static final int PRN_STATUS_OVERTMP = 4;		//打印头过热，无法打印
	public static final int VOLTAGE_TOO_LOW = 5;	    //电压低，无法打印
	public static final int PRN_DATA_NULL = 6; 			//传入要打印的数据为空
	public static final int Printer_Print_Fail = 7;		//打印失败
	public static final int Printer_Wrong_Package = 8;	//打印数据包错误
	/**
	 * The only String here, holding the text Printer_FeedPager rather than a number.
	 */
	public static final String Printer_FeedPager = "Printer_FeedPager";	//换行

	/**
	 * PRT_OK shares 0 with PRN_STATUS_FINISH, so a bare 0 needs to be known as coming from one
	 * group or the other.
	 */
	public static final int PRT_OK 	 			 = 0;     //打印操作成功！
	/**
	 * Error codes run consecutively from -4001, each -4000 minus its position, so PRT_ERR_PARAM,
	 * the twelfth, is -4012.
	 */
	public static final int PRT_ERR_BUSY 	 	 = -4001; //打印机忙
	public static final int PRT_ERR_NO_PAPER 	 = -4002; //打印机缺纸
	public static final int PRT_ERR_DATA_WRONG 	 = -4003; //输入打印机数据有误
	public static final int PRT_ERR_DEV_FAULT 	 = -4004; //打印机故障
	public static final int PRT_ERR_OVER_TEMP 	 = -4005; //打印机过热
	public static final int PRT_ERR_NO_FINISH 	 = -4006; //请等待打印完成
	public static final int PRT_ERR_NO_ZIKU 	 = -4007; //字库或文件不存在
	public static final int PRT_ERR_OVER_BUF 	 = -4008; //位图过大导致打印buf不够
	public static final int PRT_ERR_NOT_OPEN 	 = -4009; //打印机未open或异常
	public static final int PRT_ERR_CTRL_FAIL 	 = -4010; //打印机控制失败
	public static final int PRT_ERR_BUF 	 	 = -4011; //传入buf有误
	public static final int PRT_ERR_PARAM    	 = -4012; //传入参数错误
}
