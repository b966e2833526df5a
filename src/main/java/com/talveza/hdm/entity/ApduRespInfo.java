/*
 * Holds an APDU response: status bytes swA and swB, output data and its length, all public,
 * defaulting to zero and an empty array.
 */
package com.talveza.hdm.entity;

/** Apdu交易响应信息 */
public class ApduRespInfo {

	public byte swA = 0;
	public byte swB = 0;
	public byte[] dataOut = new byte[0];
	/**
	 * lenOut is stored separately from dataOut; the constructor and setter keep the passed array
	 * reference rather than copying it.
	 */
	public int lenOut = 0;

	public byte[] getDataOut() {
		return dataOut;
	}

	public int getLenOut() {
		return lenOut;
	}

	public byte getSwA() {
		return swA;
	}

	public byte getSwB() {
		return swB;
	}

	public void setDataOut(byte[] dataOut) {
		this.dataOut = dataOut;
	}

	public void setLenOut(int lenOut) {
		this.lenOut = lenOut;
	}

	public void setSwA(byte swA) {
		this.swA = swA;
	}

	public void setSwB(byte swB) {
		this.swB = swB;
	}

	public ApduRespInfo(byte swA, byte swB, byte[] dataOut, int lenOut) {
		this.swA = swA;
		this.swB = swB;
		this.dataOut = dataOut;
		this.lenOut = lenOut;
	}

	public ApduRespInfo() {}
}
