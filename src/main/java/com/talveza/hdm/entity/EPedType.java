package com.talveza.hdm.entity;

/**
 * Chooses the internal or an external PIN pad.
 */
public enum EPedType {
	/** 内置键盘 */
	INTERNAL,
	/** 外接键盘 */
	EXTERNAL;
}
