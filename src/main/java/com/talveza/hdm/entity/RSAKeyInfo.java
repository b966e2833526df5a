/*
 * Holds the public parts of an RSA key as a serializable value: modulus and exponent bytes, each
 * with its own length field, plus a randoms byte array. Getters return the stored arrays and
 * setters store the given reference.
 */
package com.talveza.hdm.entity;

import java.io.Serializable;

public class RSAKeyInfo implements Serializable {
	
	/**
	 * The length fields are set separately from the arrays, so code that changes modulus or
	 * exponent has to update the matching length as well.
	 */
	public int modulusLen;
	public byte[] modulus;
	public int exponentLen;
	public byte[] exponent;
	public byte[] randoms;
	
	public byte[] getExponent() {
		return exponent;
	}
	public int getExponentLen() {
		return exponentLen;
	}
	public byte[] getModulus() {
		return modulus;
	}
	public int getModulusLen() {
		return modulusLen;
	}
	
	public byte[] getRandoms() {
		return randoms;
	}
	public void setExponent(byte[] exponent) {
		this.exponent = exponent;
	}
	public void setExponentLen(int exponentLen) {
		this.exponentLen = exponentLen;
	}
	public void setModulus(byte[] modulus) {
		this.modulus = modulus;
	}
	
	public void setModulusLen(int modulusLen) {
		this.modulusLen = modulusLen;
	}
	public void setRandoms(byte[] randoms) {
		this.randoms = randoms;
	}
	
}
