/*
 * Declares the PIN pad: loading keys into indexed slots, symmetric, SM-family and digest
 * computations, MAC generation, and PIN entry. Keys are addressed by an EPedKeyType together with
 * a byte index, and later cipher and MAC calls select a stored key by index. The PIN entry methods
 * return nothing and take a Bundle keyed by JcSmartPinPadParm names plus an OnPinPadInputListener,
 * so results arrive through the listener's callbacks. Failures are declared as PedDevException for
 * key and crypto calls and as PinDevException for PIN entry.
 */
package com.talveza.hdm;

import android.os.Bundle;

import com.talveza.hdm.entity.ECryptOperate;
import com.talveza.hdm.entity.EPedKeyType;
import com.talveza.hdm.entity.EPedMacMode;
import com.talveza.hdm.entity.RSAKeyInfo;
import com.talveza.hdm.entity.SM2KeyPair;
import com.talveza.hdm.exceptions.PedDevException;
import com.talveza.hdm.exceptions.PinDevException;

/** 密码键盘  */
public interface IPed {
    /* 密钥管理  */
    boolean erase() throws PedDevException;
    /**
     * Stores the given plain key bytes under the keyType and keyIndex pair.
     */
    void writePlainMKey(EPedKeyType keyType, byte keyIndex, byte[] keyData) throws PedDevException;
    /**
     * Takes the wrapped key bytes with a check value, naming a source key index and a destination
     * type and index.
     */
    void writeEncryptMKey(byte srcKeyIndex, EPedKeyType encryptKeyType, byte desKeyIndex, byte[] encryptKey, byte[] checkValue) throws PedDevException;
    void writeTIK(EPedKeyType encryptKeyType, byte keyIndex, byte[] keyData) throws PedDevException;
    void writeTSK(EPedKeyType encryptKeyType, byte keyIndex, byte[] keyData) throws PedDevException;
    /**
     * The working key is placed at wKeyIndex and is linked to the master key slot named by
     * mKeyIndex.
     */
    void writeWKey(byte mKeyIndex, EPedKeyType keyType, byte wKeyIndex, byte[] wKey, byte[] checkValue) throws PedDevException;
    byte[] idKeyCalc(String encryptKey, String idData) throws PedDevException;
    /* 对称算法  */
    byte[] calcDes(byte keyIndex, byte[] desData, ECryptOperate isEncrypt) throws PedDevException;
    byte[] calcSHA1(byte[] input) throws PedDevException;
    byte[] calcSHA256(byte[] input) throws PedDevException;
    byte[] SM4(EPedKeyType keyType, byte keyIndex, byte[] inData, ECryptOperate ecryptOperate) throws PedDevException;
    /**
     * Overload that takes the key bytes directly instead of selecting a stored key by type and
     * index.
     */
    byte[] SM4(byte[] cryptKey, byte[] data ,ECryptOperate ecryptOperate) throws PedDevException;
    /* 非对称算法  */
    byte[] desByPlainKey(byte indata,byte[] indata2, ECryptOperate ecryptOperate) throws PedDevException; //明文解密
    byte[] SM3 (byte[] data) throws PedDevException;//SM3摘要
    SM2KeyPair genSM2KeyPair(byte srcPrivateKey, byte[] inData) throws PedDevException;//生产SM2密钥对
    byte[] SM2Sign(byte index, byte[] data, byte[] signLength) throws PedDevException;//SM2签名
    byte[] SM2EncData(byte desKeyIndex, byte[] encData) throws PedDevException;//加密，返回c1||c2||c3
    byte[] SM2DecData(byte desKeyIndex, byte[] decData) throws PedDevException;//解密，参数data为c1||c2||c3
    void SM2Verify(byte keyIndex, byte[] userId, byte[] inData, byte[] inSign) throws PedDevException;//SM2验签
    /* 内置键盘<p>
     * 1、非联网联机：startPinlnput<p>
     * 2、获取联机PIN:getPinBlock<p>
     * 3、明文校验: verifyPlainPin<p>
     * 4、密文校验: verifyCipherPin<p>
     */
    void startPinInput(final Bundle bundle, final OnPinPadInputListener readPinResultListener) throws PinDevException;
    /**
     * Bundle entries use the JcSmartPinPadParm keys; the outcome comes back through onInputResult
     * as a status code with the PIN block bytes.
     */
    void getPinBlock(final Bundle bundle, final OnPinPadInputListener getPinBlockResultListener) throws PinDevException;
    void verifyPlainPin(final Bundle bundle, final OnPinPadInputListener verifyPlainPinResultListener) throws PinDevException;
    /**
     * Same flow as verifyPlainPin, with an RSAKeyInfo added for the cipher PIN check.
     */
    void verifyCipherPin(final Bundle bundle, RSAKeyInfo rsaKeyInfo, final OnPinPadInputListener verifyCipherPinResultListener) throws PinDevException;

    void writeSM2Key(byte destIndex, byte[] srcPri, byte[] srcPubKey, byte[] checkValue) throws PedDevException;
    byte[] getMac  (byte srcKeyIndex, byte[] macBlock, EPedMacMode EPedMacmode) throws PedDevException; // 生成MAC
    /**
     * Takes the same key index, data block and EPedMacMode as getMac.
     */
    byte[] getMacSM(byte srcKeyIndex, byte[] macBlock, EPedMacMode EPedMacmode) throws PedDevException;
}
