package com.talveza.hdm.entity;

/** PED 密钥类型 */
public enum EPedKeyType {
	/** DES-IC -TIK */
	TIK((byte)0x01),
	/** DES-主密钥 -TMK */
	TMK((byte)0x02),
	/** DES-PIN密钥 -TPK */
	TPK((byte)0x03),
	/** DES-MAC密钥 -TAK */
	TAK((byte)0x04),
	/** DES-PINKEY密钥,整机国标环境下,传入对该values方法的enum不可随意添加删除修改顺序 */
	TDK((byte)0x05),
	/** DES-银医密钥 -TSK */
	TSK((byte)0x06),
	/** SM4 -TIK */
	SM4_TIK((byte)0x29),
	/** SM4 主密钥 -TMK */
	SM4_TMK((byte)0x2A),
	/** SM4 PIN密钥 -TPK */
	SM4_TPK((byte)0x2B),
	/** SM4 MAC密钥 -TAK */
	SM4_TAK((byte)0x2C),
	/** SM4 PINKEY密钥 -TDK */
	SM4_TDK((byte)0x2D),
	/** SM4 银医密钥 */
	SM4_TSK((byte)0x2E);

	/**
	 * DES types run from 0x01 to 0x06, and each SM4 type equals its DES counterpart plus 0x28,
	 * e.g. TIK 0x01 becomes 0x29.
	 */
	public final byte pedKeyType;

	EPedKeyType(byte keyType) {
		pedKeyType = keyType;
	}

	public byte getPedkeyType() {
		return pedKeyType;
	}

}
