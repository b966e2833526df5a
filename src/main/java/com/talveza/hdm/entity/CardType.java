/*
 * String labels for the M0, M1 and CPU card kinds.
 */
package com.talveza.hdm.entity;

/*读卡类型：M0卡，M1卡，CPU卡*/
public class CardType {
	public static final String M0CARD = "M0CARD";
	public static final String M1CARD = "M1CARD";
	public static final String CPUCARD = "CPUCARD";

}
