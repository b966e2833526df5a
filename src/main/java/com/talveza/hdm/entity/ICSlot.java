/*
 * Maps the IC slots to bytes 0, 1 and 2, the form IIcc's slot parameters take.
 */
package com.talveza.hdm.entity;

/** IC卡槽位 */
public enum ICSlot {
	/** ICC卡槽 */
	SLOT_ICC((byte)0x00),
	SLOT_PSAM1((byte)0x01),
	SLOT_PSAM2((byte)0x02);
	
	public final byte slot;
	
	ICSlot(byte slot) {this.slot = slot;}

	public byte getType() {return this.slot;}
}
