package com.talveza.hdm.entity;

/**
 * 密码键盘输入参数控制key
 */
public class JcSmartPinPadParm {
	//输密类型
	/**
	 * 联机PIN输入
	 */
	public static final int ONLINE_PIN = 1; //联机PIN
	/**
	 * 脱机明文PIN输入
	 */
	public static final int OFFLINE_PLAIN_PIN = 2; //明文PIN
	/**
	 * 脱机密文PIN输入
	 */
	public static final int OFFLINE_CIPHER_PIN = 3; //密文PIN
	/**
	 * PAN信息，联机PIN输入必要信息
	 */
	public static final String JCPIN_PARAM_PAN_NO = "pan_no";
	/**
	 * 返回加密后的PIN信息及PIN长度
	 */
	public static final String JCPIN_PARAM_PANBLOCK = "pinblock";
	/**
	 * 密码键盘超时时间
	 */
	public static final String JCPIN_PARAM_TIMEOUT = "timeout";
	/**
	 * PIN计算算法
	 */
	public static final String JCPIN_PARAM_PIN_ALG_MODE = "pinAlgMode";

	/**
	 * 输密模式 int 必填
	 * 目前支持的输密模式有三种：
	 * <ul><li>ONLINE_PIN(联机/非联网联机PIN)
	 * <li>OFFLINE_PLAIN_PIN(脱机明文PIN)
	 * <li>OFFLINE_CIPHER_PIN(脱机密文PIN)
	 * </ul>
	 */
	public static final String JCPIN_PARAM_PINPAD_TYPE = "pinpad_type";
	/**
	 * pinLengthLimit String[] 输密限制范围（必填）
	 * <ul><li>以英文逗号分隔的十六进制数字没有空格，例如{@code limit=04,06}
	 * <li>则表示可输PIN 长度最小为4,最大为6，输入其他长度时会提示：密码长度错误。
	 * <p>UnionPay规范中提出，交易密码长度必须为4 - 12 位，所以用户还需要根据实际情况对交易密码进行限制。
	 * <p>Android org.json.JSONArray; // json数组
	 * <li>
	 * {@code
	 * 	JSONArray jsonArray = new JSONArray(); // json数组
	 *    	jsonArray.put("04");
	 *    	jsonArray.put("05");
	 *    	jsonArray.put("06");
	 * }
	 * </ul>
	 */
	public static final String JCPIN_PARAM_LENLIMIT = "limit";
	/**
	 * keyIndex int 和 keyType int
	 * <ul><li>当输密模式为联机PIN 的时候，keyIndex 和keyType 为密钥索引和密钥类型（必填）。
	 * <p>DES 密钥支持000/008/009/00D。
	 * <li>当输密模式为脱机PIN 的时候，keyType固定为0,KeyIndex固定为0;
	 * </ul>
	 */
	public static final String JCPIN_PARAM_KEYINDEX = "idx";
	/**
	 * keyType
	 * @see #JCPIN_PARAM_KEYINDEX
	 */
	public static final String JCPIN_PARAM_KEYTYPE = "alg";

	/**
	 * amount String 和 panNo String
	 * <ul><li>当输密模式为联机PIN 的时候，amount(交易额)和panNo(PAN 号)必须要传入，长度分别为12 位和[12,19] 的浮点字符串。
	 * <li>当输密模式为脱机PIN的时候，可不输入。
	 * </ul>
	 */
	public static final String JCPIN_PARAM_AMT = "amount";
	/**
	 * 最大可输PIN 长度（非必填，范围[4,12],默认12)
	 */
	public static final String JCPIN_PARAM_MAX_LIMIT = "max_limit";
	/**
	 * 最小可输PIN 长度（非必填，范围[4,12],默认4）
	 */
	public static final String JCPIN_PARAM_MIN_LIMIT = "min_limit";
	/**
	 * 剩余密码次数
	 */
	public static final String JCPIN_PARAM_PIN_COUNTS = "leftCnt";

	/**
	 * 输密状态定义
	 */
	public static final int PWD_HAS_PWD_CONFIRM = 0X00; 	//已确认
	/**
	 * Status codes delivered to onInputResult.
	 */
	public static final int PWD_CANCEL = 0X1B; 	//取消
	public static final int PWD_CLEAR  = 0X17; 	//清除
	public static final int PWD_TIMEOUT = 0X55; 	//超时
	/**
	 * Unlike the rest, this code is given in decimal.
	 */
	public static final int PWD_ERROR_LEN = 2; 			//pin码长度错误
	/**
	 * Same value as KEY_CANCEL in InputPinResult (0x18) but means an empty PIN, so read it by
	 * context.
	 */
	public static final int PWD_NO_PWD_CONFIRM = 0X18;//无密输入 即密码为空
	public static final int PWD_NUMBER = 0X2A;//按下的数字
}
