/*
 * One bit per card family, A=1, B=2, M=4, so CARD_AB is 1|2=3 and CARD_ABM is 1|2|4=7.
 */
package com.talveza.hdm.entity;

/** PICC检测模式 */
public enum EDetectMode { 
	/** 检测A卡 */
	ONLY_A((byte)0x01),
	/** 检测B卡 */
	ONLY_B((byte)0x02),
	/** 检测M卡 */
	ONLY_M((byte)0x04),
	/** 检测A和B卡 */
	CARD_AB((byte)0x03),
	/** 检测A/B/M卡 */
	CARD_ABM((byte)0x07);

	public final byte detectMode;
	
	EDetectMode(byte detectMode) {
		this.detectMode = detectMode;
	}

	public byte getDetectMode() {
		return detectMode;
	}
}
