package com.talveza.hdm.entity;

/** Picc类型 */
public enum EPiccType {
	/** 内置卡片 */
	INTERNAL,
	/** 外界卡片 */
	EXTERNAL;
}
