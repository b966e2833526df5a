/*
 * Drives PIN entry end to end. Each test starts an entry on the PED, feeds keys through the pad
 * proxy, and reads what the listener stored in events and block. Online entries use the TPK that
 * setUp loads at index 4; they are checked by decrypting the block with PedCryptoTest.des and
 * comparing it with a format 0 block built here. Offline entries are checked against plain format
 * 2 bytes or by RSA-decrypting the block. Parameter errors arrive through onError rather than as
 * exceptions, and the order of listener calls is asserted.
 */
package com.talveza.uranuslite.impl;

import static com.talveza.uranuslite.impl.PedCryptoTest.enc;
import static com.talveza.uranuslite.impl.PedCryptoTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jcheng.sdk.CloudPosManager;
import com.talveza.hdm.IPed;
import com.talveza.hdm.OnPinPadInputListener;
import com.talveza.hdm.entity.EPedKeyType;
import com.talveza.hdm.entity.EPedType;
import com.talveza.hdm.entity.RSAKeyInfo;
import com.talveza.hdm.exceptions.EPinDevException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class PinEntryTest {
    private static final byte[] TMK = hex("11111111111111112222222222222222");
    private static final byte[] TPK = hex("7777777777777777888888888888888F");
    private static final String PAN = "6222020000000001";

    private IPed ped;
    private final CloudPosManager.Proxy pad = CloudPosManager.proxy(6);
    private final List<String> events = new ArrayList<>();
    /**
     * The last block passed to onInputResult, which is null when none was returned.
     */
    private byte[] block;
    private final OnPinPadInputListener listener = new OnPinPadInputListener() {
        @Override
        public void onInputResult(int result, byte[] pinBlock) {
            block = pinBlock;
            events.add("result " + result + (pinBlock == null ? " null" : ""));
        }

        @Override
        public void onError(String msg) {
            events.add("error " + msg);
        }

        @Override
        public void onSendKey(byte keyCode) {
            events.add("key " + keyCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        ped = TestHdm.start().getPed(EPedType.INTERNAL);
        // TMK goes in plain at 1, and TPK is sent encrypted under it to index 4, the index that
        // online() puts in the bundle.
        ped.writePlainMKey(EPedKeyType.TMK, (byte) 1, TMK);
        ped.writeWKey((byte) 1, EPedKeyType.TPK, (byte) 4, enc(TMK, TPK), null);
    }

    /**
     * Bundle for an online entry: key index 4, plus the card number under the given name. That
     * name is "pan_no" for startPinInput and "pinblock" for getPinBlock.
     */
    private static Bundle online(String panKey, String pan) {
        Bundle bundle = new Bundle();
        bundle.putInt("idx", 4);
        bundle.putString(panKey, pan);
        return bundle;
    }

    /**
     * Expected format 0 block: nibble 0, the PIN length, the digits and F padding to 16 hex
     * digits, XORed with 0000 followed by the 12 PAN digits before the check digit. For "1234" and
     * this PAN the two halves are 041234FFFFFFFFFF and 0000202000000000. It needs a PIN of at most
     * 14 digits and a PAN of at least 13.
     */
    private static byte[] format0(String pin, String pan) {
        byte[] block = hex(String.format("%02X%s", pin.length(), pin) + "FFFFFFFFFFFFFF".substring(pin.length()));
        byte[] panField = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return block;
    }

    @Test
    public void onlinePinReachesTheListenerAsKeysAndABlock() throws Exception {
        ped.startPinInput(online("pan_no", PAN), listener);
        // Every digit reaches onSendKey as 42, not as its own value. Confirm then gives result 0
        // and an encrypted block.
        pad.press("1234");
        pad.confirm();
        assertEquals(Arrays.asList("key 42", "key 42", "key 42", "key 42", "result 0"), events);
        assertArrayEquals(format0("1234", PAN), PedCryptoTest.des(TPK, block, Cipher.DECRYPT_MODE, "ECB"));
    }

    @Test
    public void offlinePlainPinGivesTheFormat2Block() throws Exception {
        // An empty bundle is enough offline. The block is nibble 2, length 5, the digits and F
        // padding, with no PAN mixed in and no encryption.
        ped.verifyPlainPin(new Bundle(), listener);
        pad.press("98765");
        pad.confirm();
        assertArrayEquals(hex("2598765FFFFFFFFF"), block);
    }

    @Test
    public void offlineCipherPinIsEncryptedWithTheCardsKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAKeyInfo info = new RSAKeyInfo();
        // A 1024-bit modulus has its top bit set, so toByteArray gives 129 bytes led by a zero
        // sign byte. Copying 1 to 129 keeps the 128 magnitude bytes.
        byte[] modulus = Arrays.copyOfRange(pub.getModulus().toByteArray(), 1, 129);
        info.setModulus(modulus);
        info.setExponent(pub.getPublicExponent().toByteArray());
        byte[] randoms = hex("0102030405060708");
        info.setRandoms(randoms);

        ped.verifyCipherPin(new Bundle(), info, listener);
        pad.press("4321");
        pad.confirm();
        // Raw RSA with the private key undoes the device's encryption and exposes the whole
        // 128-byte message.
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, (RSAPrivateKey) pair.getPrivate());
        byte[] message = rsa.doFinal(block);
        assertEquals(128, message.length);
        // Message layout: a leading 7F byte, the 8-byte format 2 block for 4321, and the 8
        // randoms, then zeros to 128 bytes (17 + 111).
        assertArrayEquals(hex("7F244321FFFFFFFFFF0102030405060708"), Arrays.copyOf(message, 17));
        assertEquals(BigInteger.ZERO, new BigInteger(1, Arrays.copyOfRange(message, 17, 128)));
    }

    @Test
    public void entryPathsAndBadParameters() throws Exception {
        // Each bad start is answered through onError. The cases are no bundle, a bundle without
        // idx, and min_limit above max_limit for both offline kinds.
        ped.startPinInput(null, listener);
        ped.startPinInput(new Bundle(), listener);
        Bundle reversed = new Bundle();
        reversed.putInt("min_limit", 8);
        reversed.putInt("max_limit", 6);
        ped.verifyPlainPin(reversed, listener);
        ped.verifyCipherPin(reversed, new RSAKeyInfo(), listener);
        assertEquals(Arrays.asList(
                "error " + EPinDevException.PIN_ERR_PARAM_IS_NULL.getErrMsg(),
                "error " + EPinDevException.PIN_ERR_PARAM_IDX_IS_NULL.getErrMsg(),
                "error " + EPinDevException.PIN_ERR_OFFLINE_PLAIN_PARAM.getErrMsg(),
                "error " + EPinDevException.PIN_ERR_OFFLINE_CIPHER_PARAM.getErrMsg()), events);

        events.clear();
        ped.startPinInput(online("pan_no", PAN), listener);
        // Confirming with no digits gives result 0 and a null block.
        pad.confirm();
        ped.startPinInput(online("pan_no", PAN), listener);
        pad.press("12");
        // Clear, cancel and timeout are reported through onSendKey as 23, 27 and 85, after the two
        // digit keys.
        pad.clear();
        pad.cancel();
        ped.startPinInput(online("pan_no", PAN), listener);
        pad.timeOut();
        assertEquals(Arrays.asList("result 0 null", "key 42", "key 42", "key 23", "key 27", "key 85"), events);

        events.clear();
        // The expected block uses the rightmost 12 digits of the number passed under "pinblock".
        // format0 drops the last digit, so the appended 0 makes its PAN field 202000000000, the
        // last 12 digits of 622202000000000.
        ped.getPinBlock(online("pinblock", "622202000000000"), listener);
        pad.press("555555");
        pad.confirm();
        assertArrayEquals(format0("555555", "6222020000000000"), PedCryptoTest.des(TPK, block, Cipher.DECRYPT_MODE, "ECB"));
    }
}
