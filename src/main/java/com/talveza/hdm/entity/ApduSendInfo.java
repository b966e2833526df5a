/*
 * Describes an APDU to send: a 4-byte command header, Lc and Le, and a fixed 512-byte input
 * buffer.
 */
package com.talveza.hdm.entity;

/** Apdu交易发送信息 */
public class ApduSendInfo {
	public int lc = 0;
	public int le = 0;
	public final byte[] dataIn = new byte[512];
	public byte[] command = new byte[4];

	public byte[] getCommand() {
		return command;
	}
	public byte[] getDataIn() {
		return dataIn;
	}
	public int getLc() {
		return lc;
	}
	public int getLe() {
		return le;
	}
	public void setCommand(byte[] command) {
		this.command = command;
	}
	public void setDataIn(byte[] dataIn) {
		// Copies into the final 512-byte buffer: input over 512 bytes throws
		// ArrayIndexOutOfBoundsException, and shorter input leaves later bytes as they were.
		System.arraycopy(dataIn, 0, this.dataIn, 0, dataIn.length);
	}
	public void setLc(int lc) {
		this.lc = lc;
	}
	public void setLe(int le) {
		this.le = le;
	}
}
