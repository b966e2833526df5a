/*
 * Stand-in for the terminal platform SDK's Mifare Classic card: a UID and 16-byte blocks in
 * sectors of four, each sector with its key A and key B (six zero bytes unless given). A block can
 * be read or written once one of its sector's keys has been verified since the card was tapped.
 */
package com.cloudpos.card;

import com.cloudpos.DeviceException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MifareCard extends Card {
    private final byte[] uid;
    private final byte[][] keysA;
    private final byte[][] keysB;
    private final byte[][] blocks;
    private final Set<Integer> verified = new HashSet<>();

    public MifareCard(byte[] uid, byte[][] keysA) {
        this(uid, keysA, new byte[keysA.length][6]);
    }

    public MifareCard(byte[] uid, byte[][] keysA, byte[][] keysB) {
        this.uid = uid.clone();
        this.keysA = keysA.clone();
        this.keysB = keysB.clone();
        this.blocks = new byte[keysA.length * 4][16];
    }

    public byte[] getID() throws DeviceException {
        return uid.clone();
    }

    public synchronized void verifyKeyA(int block, byte[] key) throws DeviceException {
        verify(keysA, "A", block, key);
    }

    public synchronized void verifyKeyB(int block, byte[] key) throws DeviceException {
        verify(keysB, "B", block, key);
    }

    private void verify(byte[][] keys, String name, int block, byte[] key) throws DeviceException {
        int sector = sectorOf(block);
        if (!Arrays.equals(keys[sector], key)) {
            verified.remove(sector);
            throw new DeviceException(-40011, "key " + name + " of sector " + sector + " does not match");
        }
        verified.add(sector);
    }

    public synchronized byte[] readBlock(int block, int mode) throws DeviceException {
        return checkedBlock(block).clone();
    }

    public synchronized void writeBlock(int block, int mode, byte[] data) throws DeviceException {
        byte[] target = checkedBlock(block);
        Arrays.fill(target, (byte) 0);
        System.arraycopy(data, 0, target, 0, Math.min(data.length, target.length));
    }

    /**
     * A new tap starts a new session, with no sector verified.
     */
    public synchronized void tapped() {
        verified.clear();
    }

    private byte[] checkedBlock(int block) throws DeviceException {
        if (!verified.contains(sectorOf(block))) {
            throw new DeviceException(-40011, "sector of block " + block + " not verified");
        }
        return blocks[block];
    }

    private int sectorOf(int block) throws DeviceException {
        if (block < 0 || block >= blocks.length) {
            throw new DeviceException(-40007, "no block " + block);
        }
        return block / 4;
    }
}
