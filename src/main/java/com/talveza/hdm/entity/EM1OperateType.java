/*
 * Maps each M1 value operation to its command byte, read from the field or getM1OperateType.
 */
package com.talveza.hdm.entity;

/**
 * M1操作类型
 */
public enum EM1OperateType {
	/** M1增值 */
	INCREMENT((byte)0x2B),
	/** M1减值 */
	DECREMENT((byte)0x2D),
	/** M1备份 */
	BACKUP((byte)0x3E);

	public final byte m1OperateType;

	EM1OperateType(byte operateType) {
		this.m1OperateType = operateType;
	}

	public byte getM1OperateType() {
		return m1OperateType;
	}
}
