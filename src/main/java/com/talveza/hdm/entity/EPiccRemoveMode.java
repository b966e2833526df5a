/*
 * Maps each card removal mode to its byte, used as the first argument of IPicc.remove.
 */
package com.talveza.hdm.entity;

/** PICC卡置于停止状态模式 */
public enum EPiccRemoveMode {
	/** HALT卡,到HALT状态 */
	HALT((byte)0x48),
	/** REMOVE卡片，到IDLE状态 */
	REMOVE((byte)0x52),
	/** 完成EMV交易需要移卡,到IDLE状态 */
	EMV((byte)0x45);

	public final byte piccRemoveMode;
	
	EPiccRemoveMode(byte piccRemoveMode) {
		this.piccRemoveMode = piccRemoveMode;
	}

	public byte getPiccRemoveMode() {
		return piccRemoveMode;
	}
}
