package com.talveza.hdm.entity;

/**
 * DES加密操作
 */
public enum ECryptOperate {
	/** 加密 */
	ENCRYPT((byte)0x01),
	/** 解密 */
	DECRYPT((byte)0x00),
	/** DES CBC加密操作 */
	CBC_ENCRYPT((byte)0x21),
	/** DES CBC解密操作 */
	CBC_DECRYPT((byte)0x20),
	/** DES AFTER CBC加密操作 */
	AFTER_ENCRYPT((byte)0x11),
	/** DES AFTER CBC解密操作 */
	AFTER_DECRYPT((byte)0x10);

	/**
	 * The byte sent to the device; 0x2x values are CBC and 0x1x values are after-CBC, with the low
	 * bit set for encrypt.
	 */
	public final byte cryptOperate;
	
	ECryptOperate(byte cryptMode) {
		this.cryptOperate = cryptMode;
	}
	
	public byte getCryptOperate() {
		return cryptOperate;
	}
}
