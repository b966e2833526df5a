package com.talveza.hdm.entity;

/** 读卡器类型 */
public enum EReaderType {
	/** 无 */
	DEFAULT((byte)0x00),
	/** 磁条卡 */
	MAG((byte)0x01),
	/** 接触IC卡 */
	ICC((byte)0x02),
	/** 非接触卡 */
	PICC((byte)0x04),
	/** 磁条卡和接触IC卡 */
	MAG_ICC((byte)0x03),
	/** 磁条卡和非接触卡 */
	MAG_PICC((byte)0x05),
	/** 接触IC卡和非接触卡 */
	ICC_PICC((byte)0x06),
	/** 磁条卡、接触IC卡和非接触卡 */
	MAG_ICC_PICC((byte)0x07);

	/**
	 * A bit mask: MAG = 0x01, ICC = 0x02, PICC = 0x04, so MAG_ICC_PICC = 0x07.
	 */
	public final byte eReaderType;

	EReaderType(byte eReaderType) {
		this.eReaderType = eReaderType;
	}

	public byte getEReaderType() {
		return eReaderType;
	}
}
