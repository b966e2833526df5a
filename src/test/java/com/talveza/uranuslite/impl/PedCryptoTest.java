/*
 * Checks the internal PIN pad's key store and crypto calls against results computed here with the
 * JDK's DESede cipher, BouncyCastle's SM4 engine and the JDK digests. Each test gets a freshly
 * started library from TestHdm.start() in setUp, writes keys by index, then compares what the
 * device returns with the local computation. PinEntryTest reuses the static hex and des helpers.
 * keyRulesAndErrors checks failures through assertPedError, which compares the code of the thrown
 * PedDevException with the expected enum's code.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talveza.hdm.IPed;
import com.talveza.hdm.entity.ECryptOperate;
import com.talveza.hdm.entity.EPedKeyType;
import com.talveza.hdm.entity.EPedMacMode;
import com.talveza.hdm.entity.EPedType;
import com.talveza.hdm.entity.SM2KeyPair;
import com.talveza.hdm.exceptions.EPedDevException;
import com.talveza.hdm.exceptions.PedDevException;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PedCryptoTest {
    /**
     * Double-length 16-byte keys. In writeKeyChain, TIK encrypts TMK, and TMK encrypts TAK and
     * TDK.
     */
    private static final byte[] TIK = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] TMK = hex("11111111111111112222222222222222");
    private static final byte[] TAK = hex("3333333333333333444444444444444F");
    private static final byte[] TDK = hex("5555555555555555666666666666666E");
    /**
     * Exactly 16 ASCII bytes. That is two DES blocks or one SM4 block, so no padding is ever
     * needed.
     */
    private static final byte[] DATA = "sixteen byte msg".getBytes(StandardCharsets.US_ASCII);

    private IPed ped;

    @Before
    public void setUp() {
        ped = TestHdm.start().getPed(EPedType.INTERNAL);
    }

    /**
     * Parses an even-length hex string into exactly s.length()/2 bytes. The "10" prefix gives the
     * number a nonzero leading byte, so leading zero bytes of s survive and toByteArray adds no
     * sign byte; that prefix byte is then cut off. Example: "00FF" becomes 0x1000FF, whose bytes
     * {10,00,FF} are copied from 1 to 3 to give {00,FF}.
     */
    static byte[] hex(String s) {
        return Arrays.copyOfRange(new BigInteger("10" + s, 16).toByteArray(), 1, s.length() / 2 + 1);
    }

    static byte[] des(byte[] key, byte[] data, int mode, String transform) throws Exception {
        // Builds the 24-byte DESede key K1|K2|K1 from a 16-byte key. copyOf pads with zeros, and
        // the arraycopy then fills bytes 16 to 23 with the first 8 bytes.
        byte[] k24 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k24, 16, 8);
        // NoPadding requires data whose length is a multiple of 8 bytes. DATA and the 16-byte keys
        // meet that.
        Cipher cipher = Cipher.getInstance("DESede/" + transform + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(k24, "DESede");
        if (transform.equals("CBC")) {
            // CBC starts from an all-zero IV, and the device results asserted in the tests must
            // match it.
            cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(data);
    }

    static byte[] enc(byte[] key, byte[] data) throws Exception {
        return des(key, data, Cipher.ENCRYPT_MODE, "ECB");
    }

    /**
     * Key check value: the first 4 bytes of the key's encryption of one zero block. This is the
     * form writeEncryptMKey and writeWKey receive.
     */
    private static byte[] kcv(byte[] key) throws Exception {
        return Arrays.copyOf(enc(key, new byte[8]), 4);
    }

    /**
     * SM4 in ECB mode, one 16-byte block per processBlock call. The data length must be a multiple
     * of 16 so that each step reads a full block.
     */
    private static byte[] sm4(byte[] key, byte[] data) {
        SM4Engine engine = new SM4Engine();
        engine.init(true, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }

    /**
     * Loads the chain the DES tests rely on. TIK goes in plain at index 1, TMK goes to 5 encrypted
     * under TIK, then TAK and TDK both go to index 2 encrypted under the TMK at 5. The order
     * matters because each write names the index of a key that must already be loaded. TDK is sent
     * without a check value.
     */
    private void writeKeyChain() throws Exception {
        ped.writeTIK(EPedKeyType.TIK, (byte) 1, TIK);
        ped.writeEncryptMKey((byte) 1, EPedKeyType.TMK, (byte) 5, enc(TIK, TMK), kcv(TMK));
        ped.writeWKey((byte) 5, EPedKeyType.TAK, (byte) 2, enc(TMK, TAK), kcv(TAK));
        ped.writeWKey((byte) 5, EPedKeyType.TDK, (byte) 2, enc(TMK, TDK), null);
    }

    @Test
    public void keyChainGivesTheWorkKeysTheirOwnBands() throws Exception {
        writeKeyChain();
        // Index 2 holds both TAK and TDK. calcDes must pick the TDK and getMac the TAK, so each
        // result is compared with the matching local key.
        assertArrayEquals(enc(TDK, DATA), ped.calcDes((byte) 2, DATA, ECryptOperate.ENCRYPT));
        assertArrayEquals(DATA, ped.calcDes((byte) 2, enc(TDK, DATA), ECryptOperate.DECRYPT));
        byte[] cbc = des(TDK, DATA, Cipher.ENCRYPT_MODE, "CBC");
        assertArrayEquals(cbc, ped.calcDes((byte) 2, DATA, ECryptOperate.CBC_ENCRYPT));
        // For 16 bytes, the X99 MAC is the last CBC block under TAK with a zero IV, which is
        // ciphertext bytes 8 to 15.
        byte[] mac = Arrays.copyOfRange(des(TAK, DATA, Cipher.ENCRYPT_MODE, "CBC"), 8, 16);
        assertArrayEquals(mac, ped.getMac((byte) 2, DATA, EPedMacMode.MAC_X99));
        // XOR MAC: the data is folded into 8 bytes, here folded[i] = DATA[i] ^ DATA[i + 8], and
        // that one block is encrypted with TAK.
        byte[] folded = new byte[8];
        for (int i = 0; i < DATA.length; i++) {
            folded[i % 8] ^= DATA[i];
        }
        assertArrayEquals(enc(TAK, folded), ped.getMac((byte) 2, DATA, EPedMacMode.MAC_XOR));

        // TMK and TSK both sit at index 6 with different values. The expected result is built from
        // TAK, the value written as TSK, so desByPlainKey must use the TSK.
        ped.writePlainMKey(EPedKeyType.TMK, (byte) 6, TDK);
        ped.writeTSK(EPedKeyType.TSK, (byte) 6, TAK);
        assertArrayEquals(enc(TAK, DATA), ped.desByPlainKey((byte) 6, DATA, ECryptOperate.ENCRYPT));

        // After erase, these calls are expected to return null rather than throw.
        assertTrue(ped.erase());
        assertNull(ped.calcDes((byte) 2, DATA, ECryptOperate.ENCRYPT));
        assertNull(ped.desByPlainKey((byte) 6, DATA, ECryptOperate.ENCRYPT));
    }

    @Test
    public void sm4WithStoredAndRawKeys() throws Exception {
        byte[] master = hex("0123456789ABCDEFFEDCBA9876543210");
        byte[] work = hex("00112233445566778899AABBCCDDEEFF");
        // SM4 chain: the master key goes in plain at 7, and the work key is sent SM4-encrypted
        // under it. Its check value is the first 4 bytes of the work key's encryption of a zero
        // block.
        ped.writePlainMKey(EPedKeyType.SM4_TMK, (byte) 7, master);
        ped.writeWKey((byte) 7, EPedKeyType.SM4_TDK, (byte) 3, sm4(master, work), Arrays.copyOf(sm4(work, new byte[16]), 4));
        byte[] cipher = ped.SM4(EPedKeyType.SM4_TDK, (byte) 3, DATA, ECryptOperate.ENCRYPT);
        assertArrayEquals(sm4(work, DATA), cipher);
        assertArrayEquals(DATA, ped.SM4(EPedKeyType.SM4_TDK, (byte) 3, cipher, ECryptOperate.DECRYPT));
        // The raw-key overload must agree with the stored key at index 3 in both directions.
        assertArrayEquals(cipher, ped.SM4(work, DATA, ECryptOperate.ENCRYPT));
        assertArrayEquals(DATA, ped.SM4(work, cipher, ECryptOperate.DECRYPT));

        ped.writeWKey((byte) 7, EPedKeyType.SM4_TAK, (byte) 3, sm4(master, work), null);
        // The expected MAC is one SM4 block encryption of the 16-byte DATA under the work key,
        // written here as SM4_TAK at index 3.
        assertArrayEquals(sm4(work, DATA), ped.getMacSM((byte) 3, DATA, EPedMacMode.MAC_X99));

        // idKeyCalc must return 32 bytes, repeat itself for equal inputs, and change when the
        // second input changes.
        byte[] derived = ped.idKeyCalc("first", "second");
        assertEquals(32, derived.length);
        assertArrayEquals(derived, ped.idKeyCalc("first", "second"));
        assertFalse(Arrays.equals(derived, ped.idKeyCalc("first", "other")));
    }

    @Test
    public void digestsAndSm2() throws Exception {
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), ped.calcSHA1(DATA));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), ped.calcSHA256(DATA));
        // SM3 of "abc" is compared with a fixed expected digest, while SHA-1 and SHA-256 are
        // compared with MessageDigest.
        assertArrayEquals(hex("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0"),
                ped.SM3("abc".getBytes(StandardCharsets.US_ASCII)));

        // Flag 1 with null asks for a new random pair. Flag 0 with a private key rebuilds the pair
        // from that key, so the public keys must match. Two fresh pairs must have different
        // private keys.
        SM2KeyPair fresh = ped.genSM2KeyPair((byte) 1, null);
        SM2KeyPair again = ped.genSM2KeyPair((byte) 0, fresh.getPvtKey());
        assertEquals(64, fresh.getPubKey().length);
        assertArrayEquals(fresh.getPubKey(), again.getPubKey());
        assertNotEquals(new BigInteger(fresh.getPvtKey()), new BigInteger(ped.genSM2KeyPair((byte) 1, null).getPvtKey()));

        // The pair stored at index 1 is what the encrypt, decrypt, sign and verify calls below
        // use.
        ped.writeSM2Key((byte) 1, fresh.getPvtKey(), fresh.getPubKey(), null);
        byte[] cipher = ped.SM2EncData((byte) 1, DATA);
        // SM2 ciphertext consists of a 65-byte point, a body the size of the data and a 32-byte
        // digest. For DATA that is 65 + 16 + 32 = 113.
        assertEquals(65 + DATA.length + 32, cipher.length);
        assertArrayEquals(DATA, ped.SM2DecData((byte) 1, cipher));
        byte[] id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
        byte[] signature = ped.SM2Sign((byte) 1, id, DATA);
        // A valid signature must verify without an exception.
        ped.SM2Verify((byte) 1, id, DATA, signature);
        // Flipping one bit of byte 5 breaks the signature, so the second verify must throw with
        // SM2_RET_VERIFY_SIGN_FAIL's code.
        signature[5] ^= 1;
        try {
            ped.SM2Verify((byte) 1, id, DATA, signature);
            fail();
        } catch (PedDevException e) {
            assertEquals(EPedDevException.SM2_RET_VERIFY_SIGN_FAIL.getErrCodeFromBasement(), e.getErrCode());
        }
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so lambdas can wrap device calls that
     * declare them.
     */
    private interface PedCall {
        void run() throws Exception;
    }

    /**
     * Requires a PedDevException carrying the expected code, with the enum name as the assertion
     * message. The AssertionError from fail is not caught here, so a call that succeeds fails the
     * test. Any other exception propagates out.
     */
    private static void assertPedError(EPedDevException expected, PedCall call) throws Exception {
        try {
            call.run();
            fail("expected " + expected);
        } catch (PedDevException e) {
            assertEquals(expected.name(), expected.getErrCodeFromBasement(), e.getErrCode());
        }
    }

    @Test
    public void keyRulesAndErrors() throws Exception {
        writeKeyChain();
        // Bad indexes report PED_ERR_DSTKEY_IDX even for calcDes and desByPlainKey, which only
        // read a key. The bad source index of writeEncryptMKey reports PED_ERR_SRCKEY_IDX, and SM4
        // with TSK index 10 reports PED_ERR_KEYIDX.
        assertPedError(EPedDevException.PED_ERR_DSTKEY_IDX, () -> ped.writeTIK(EPedKeyType.TIK, (byte) 4, TIK));
        assertPedError(EPedDevException.PED_ERR_SRCKEY_IDX, () -> ped.writeEncryptMKey((byte) 4, EPedKeyType.TMK, (byte) 5, TMK, null));
        assertPedError(EPedDevException.PED_ERR_DSTKEY_IDX, () -> ped.writeEncryptMKey((byte) 1, EPedKeyType.TMK, (byte) 100, TMK, null));
        assertPedError(EPedDevException.PED_ERR_DSTKEY_IDX, () -> ped.writeWKey((byte) 5, EPedKeyType.TAK, (byte) 30, TAK, null));
        assertPedError(EPedDevException.PED_ERR_DSTKEY_IDX, () -> ped.calcDes((byte) 30, DATA, ECryptOperate.ENCRYPT));
        assertPedError(EPedDevException.PED_ERR_DSTKEY_IDX, () -> ped.desByPlainKey((byte) 10, DATA, ECryptOperate.ENCRYPT));
        assertPedError(EPedDevException.PED_ERR_KEYIDX, () -> ped.SM4(EPedKeyType.SM4_TSK, (byte) 10, DATA, ECryptOperate.ENCRYPT));

        // Each call gets a key type it does not accept: TMK to writeTIK, TMK as a work key, and a
        // DES TDK to SM4.
        assertPedError(EPedDevException.PED_ERR_KEY_TYPE, () -> ped.writeTIK(EPedKeyType.TMK, (byte) 1, TIK));
        assertPedError(EPedDevException.PED_ERR_KEY_TYPE, () -> ped.writeWKey((byte) 5, EPedKeyType.TMK, (byte) 1, TAK, null));
        assertPedError(EPedDevException.PED_ERR_KEY_TYPE, () -> ped.SM4(EPedKeyType.TDK, (byte) 1, DATA, ECryptOperate.ENCRYPT));

        // Null data is refused, and so are lengths that are not whole blocks: 7 bytes for DES with
        // its 8-byte blocks, and 20 bytes for SM4 with its 16-byte blocks.
        assertPedError(EPedDevException.PED_ERR_PARAM_PTR_NULL, () -> ped.calcDes((byte) 2, null, ECryptOperate.ENCRYPT));
        assertPedError(EPedDevException.PED_ERR_PARAM_PTR_NULL, () -> ped.SM3(null));
        assertPedError(EPedDevException.PED_ERR_PARAM_LEN_ERROR, () -> ped.calcDes((byte) 2, new byte[7], ECryptOperate.ENCRYPT));
        assertPedError(EPedDevException.PED_ERR_PARAM_LEN_ERROR, () -> ped.SM4(new byte[16], new byte[20], ECryptOperate.ENCRYPT));

        // Four zero bytes do not match TAK's check value. Index 9 holds no TMK and index 3 holds
        // no TIK, so there is no key to decrypt with. A 10-byte plain key has a bad length.
        assertPedError(EPedDevException.PED_ERR_KCV_CHECK_FAIL, () -> ped.writeWKey((byte) 5, EPedKeyType.TAK, (byte) 3, enc(TMK, TAK), new byte[4]));
        assertPedError(EPedDevException.PED_ERR_NO_KEY, () -> ped.writeWKey((byte) 9, EPedKeyType.TAK, (byte) 3, enc(TMK, TAK), null));
        assertPedError(EPedDevException.PED_ERR_NO_KEY, () -> ped.writeEncryptMKey((byte) 3, EPedKeyType.TMK, (byte) 8, enc(TIK, TMK), null));
        assertPedError(EPedDevException.PED_ERR_KEY_LEN, () -> ped.writePlainMKey(EPedKeyType.TMK, (byte) 8, new byte[10]));
    }
}
