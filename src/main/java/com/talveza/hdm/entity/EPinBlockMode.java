/*
 * Lists the ISO 9564 PIN block formats 0 to 3, each carrying a byte.
 */
package com.talveza.hdm.entity;

/**  计算PINBLOCK的格式
 *
 * 	1. ISO9564_0(Format 0)格式仅适用于PIN长度小于12的密码；当为线下PIN时，该格式仅适用于密文PIN的验证，不适用于明文PIN的验证。<p>
 * 	2. ISO9564_1(Format 1)格式仅适用于PIN长度小于12的密码；为线下PIN时,该格式仅适用于密文PIN的验证，不适用于明文PIN的验证。<p>
 * 	3. ISO9564_2(Format 2)格式仅适用于PIN长度小于12的密码；为线下PIN时,该格式适用于密文PIN和明文PIN的验证。<p>
 * 	4. ISO9564_3(Format 3)格式仅适用于PIN长度小于12的密码；为线下PIN时,该格式适用于密文PIN和明文PIN的验证。
 */
public enum EPinBlockMode {
	/**
	 * Every constant carries 0x00, so the constant itself, not getPinBlockMode, is what separates
	 * the four formats.
	 */
	ISO9564_0((byte)0x00),
	ISO9564_1((byte)0x00),
	ISO9564_2((byte)0x00),
	ISO9564_3((byte)0x00);

	public final byte pinBlockMode;

	EPinBlockMode(byte pinBlockMode) {
		this.pinBlockMode = pinBlockMode;
	}

	public byte getPinBlockMode() {
		return pinBlockMode;
	}
}
