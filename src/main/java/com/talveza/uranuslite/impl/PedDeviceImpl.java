/*
 * Implements the IPed interface by turning each call into a command code plus an Object[] argument
 * list, sent through one of two CloudPosManager proxies. pinProxy carries key download, key erase
 * and PIN entry; cryptoProxy carries hashing, encrypt/decrypt, MAC and SM2 work. Caller key
 * indexes are checked against per-type bounds, and adjustIndexByKeyType maps work-key and TSK
 * indexes into the device's single index space. Key writes map a device error code to a
 * PedDevException through checkErrorCode, while most crypto calls print the failure and return
 * null. PIN methods open pinProxy, register a notify listener and then send a listen command, so
 * results arrive later through the caller's listener.
 */
package com.talveza.uranuslite.impl;

import android.os.Bundle;

import com.cloudpos.DeviceException;
import com.cloudpos.POSTerminal;
import com.talveza.hdm.IPed;
import com.talveza.hdm.OnPinPadInputListener;
import com.talveza.hdm.entity.ECryptOperate;
import com.talveza.hdm.entity.EPedKeyType;
import com.talveza.hdm.entity.EPedMacMode;
import com.talveza.hdm.entity.JcSmartPinPadParm;
import com.talveza.hdm.entity.RSAKeyInfo;
import com.talveza.hdm.entity.SM2KeyPair;
import com.talveza.hdm.exceptions.EPedDevException;
import com.talveza.hdm.exceptions.EPinDevException;
import com.talveza.hdm.exceptions.PedDevException;
import com.talveza.hdm.exceptions.PinDevException;
import com.talveza.hdm.utils.AppLog;
import com.talveza.uranuslite.impl.Commands.CryptoCommand;
import com.talveza.uranuslite.impl.Commands.KeyCommand;
import com.jcheng.sdk.CloudPosManager;

/**
 * @des 密码键盘操作实现
 */
public class PedDeviceImpl implements IPed {

    public static final String TAG = "PED";
    /**
     * Volatile so that the double-checked test in getInstance sees a fully built object from any
     * thread. It stays null until the first getInstance call.
     */
    public static volatile PedDeviceImpl instance;
    public static POSTerminal posTerminal;
    /**
     * Channel for key download, key erase and PIN entry commands. Each PIN method also registers
     * its notify listener on this proxy.
     */
    public static CloudPosManager.Proxy pinProxy;
    /**
     * Channel for hashing, encrypt/decrypt, MAC and SM2 commands.
     */
    public static CloudPosManager.Proxy cryptoProxy;
    /**
     * These are inclusive upper bounds on the caller-side indexes, compared before any conversion.
     * The bound is 3 for TIK and for the decrypting key of writeEncryptMKey, 99 for master keys,
     * 29 for work keys (TPK, TAK, TDK and their SM4 forms) and 9 for TSK.
     */
    public static final int MAX_SRC_KEY_IDX = 3;
    public static final int MAX_MASTER_KEY_IDX = 99;
    public static final int MAX_WORK_KEY_IDX = 29;
    public static final int MAX_DES_KEY_IDX = 9;

    /**
     * Sets the shared static fields. Building a second object directly therefore replaces the
     * terminal and both proxies that every existing instance uses.
     */
    public PedDeviceImpl(POSTerminal posTerminal) {
        PedDeviceImpl.posTerminal = posTerminal;
        pinProxy = CloudPosManager.proxy(6);
        cryptoProxy = CloudPosManager.proxy(8);
    }

    /**
     * Builds the single instance lazily, using double-checked locking. Once the instance exists,
     * the terminal passed on later calls is ignored, so the first caller's terminal stays in use.
     */
    public static PedDeviceImpl getInstance(POSTerminal posTerminal) {
        if (null == instance) {
            synchronized (PedDeviceImpl.class) {
                if (null == instance) {
                    instance = new PedDeviceImpl(posTerminal);
                }
            }
        }
        return instance;
    }

    ///////////////////////////////////////私有成员/////////////////////////////////////////////////////////////////////
    /**
     * 默认错误
     */
    public final int defaultErrorCode = -8700;

    /**
     * 将设备返回的错误码转换为异常抛出
     * 处理错误码-8700到-8714，0表示成功
     *
     * @param errorCode -8700到-8714的错误码
     * @throws PedDevException PedDevException
     */
    private void checkErrorCode(EPedKeyType type, int errorCode) throws PedDevException {
        // Logs every call, including successful ones where errorCode is 0. The key type is only
        // used in this log line; the thrown error depends on the code alone.
        AppLog.d(TAG, "PED ERROR [ EPedKeyType=" + type + ",errorcode=  " + errorCode + "]");
        if (errorCode == 0) {
            return;
        }
        // Preset to the generic PED_ERROR, so any code the switch does not list, such as -8712 or
        // a positive value, still throws that generic error.
        PedDevException exception = new PedDevException(EPedDevException.PED_ERROR);
        switch (errorCode) {
            case defaultErrorCode: //默认错误码 转为默认错误码提供出去
                exception = new PedDevException(EPedDevException.PED_ERROR);
                break;
            case -8701: //设备被锁定,秘钥不可用
                exception = new PedDevException(EPedDevException.PED_ERR_LOCKED);
                break;
            case -8702: //没有秘钥
                exception = new PedDevException(EPedDevException.PED_ERR_NO_KEY);
                break;
            case -8703: //秘钥没有权限
                exception = new PedDevException(EPedDevException.PED_ERR_NO_RIGHT_USE);
                break;
            case -8704: // 算法不支持
                exception = new PedDevException(EPedDevException.PED_ERR_ALG);
                break;
            case -8705: //秘钥长度不对
                exception = new PedDevException(EPedDevException.PED_ERR_KEY_LEN);
                break;
            case -8706: //设备通信错误
                exception = new PedDevException(EPedDevException.PED_ERR_COMM);
                break;
            // -8707 shares the communication error with -8706, just as -8713 shares the
            // missing-key error with -8702.
            case -8707:
                exception = new PedDevException(EPedDevException.PED_ERR_COMM);
                break;
            case -8708: //KCV校验失败
                exception = new PedDevException(EPedDevException.PED_ERR_KCV_CHECK_FAIL);
                break;
            case -8709: //秘钥存在（不能重复下载）
                exception = new PedDevException(EPedDevException.PED_ERR_REP_KEY);
                break;
            case -8710: // 算法不匹配
                exception = new PedDevException(EPedDevException.PED_ERR_ALG_MISMATCH);
                break;
            case -8711: //未预期到的错误
                exception = new PedDevException(EPedDevException.DEVICES_ERR_UNEXPECTED);
                break;
            case -8713:
                exception = new PedDevException(EPedDevException.PED_ERR_NO_KEY);
                break;
            case -8714: // 工作秘钥类型，密钥写入类型错误
                exception = new PedDevException(EPedDevException.PED_ERR_WK_KEY_WRITE_TYPE);
                break;

        }
        // Reached for every nonzero code. For example, -8709 ends here as PED_ERR_REP_KEY.
        throw exception;
    }

    /**
     * 根据密钥类型选择密钥区，使用设备内部密钥进行加解密，只支持加密/解密两种操作
     *
     * @param eKeyType    密钥类型
     * @param keyIndexIn  本地该算法密钥类型的密钥索引
     * @param encryptbyte 待计算数据
     * @param operate     加密/解密
     * @return byte[]
     * @throws PedDevException PedDevException
     */
    private byte[] cryptByKeyType(EPedKeyType eKeyType, byte keyIndexIn, byte[] encryptbyte, ECryptOperate operate)
            throws PedDevException {
        // Always DES. The value fills both the key-algorithm slot and the data-algorithm slot of
        // the command.
        int alg = 1; // 1：DES
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.DATA_ENC_DEC.getCode();
        KeyType keyType;
        // Null data is rejected before the operation and key-type checks.
        if (null == encryptbyte) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        // The operation is checked before the key type, so a bad operation combined with a bad key
        // type reports PED_ERR_ALG.
        if (operate != ECryptOperate.DECRYPT && operate != ECryptOperate.ENCRYPT) {
            throw new PedDevException(EPedDevException.PED_ERR_ALG);
        }
        // Each key type maps to a device key area with its own index bound. TIK keys live in the
        // TTK area, TPK/TAK/TDK share the TWK area, and TSK uses the DES area.
        switch (eKeyType) {
            case TIK:
                if (keyIndexIn > MAX_SRC_KEY_IDX) {
                    throw new PedDevException(EPedDevException.PED_ERR_KEYIDX);
                }
                keyType = KeyType.TTK;
                break;
            case TMK:
                if (keyIndexIn > MAX_MASTER_KEY_IDX) {
                    throw new PedDevException(EPedDevException.PED_ERR_KEYIDX);
                }
                keyType = KeyType.TMK;
                break;
            case TPK:
            case TAK:
            case TDK:
                if (keyIndexIn > MAX_WORK_KEY_IDX) {
                    throw new PedDevException(EPedDevException.PED_ERR_KEYIDX);
                }
                keyType = KeyType.TWK;
                break;
            case TSK:
                if (keyIndexIn > MAX_DES_KEY_IDX) {
                    throw new PedDevException(EPedDevException.PED_ERR_KEYIDX);
                }
                keyType = KeyType.DES;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }
        // Only work keys and TSK are shifted; TIK and TMK indexes reach the device unchanged. For
        // example, TDK index 4 becomes 64.
        int destKeyId = adjustIndexByKeyType(eKeyType, keyIndexIn);
        byte operateByte = operate.getCryptOperate();

        Object[] results = null;
        try {
            // Argument order is operation, key area, algorithm, converted index, algorithm again,
            // then data. The first element of the reply is the output.
            results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND,
                    new Object[]{(int) operateByte, (int) keyType.getValue(), alg, destKeyId, alg, encryptbyte});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 密钥索引重新调整，根据密钥类型转换为设备内部存储的索引：
     * TAK +30，TDK +60，TSK +100，其余不变
     *
     * @param eKeyType   工作密钥类型
     * @param keyIndexIn 密钥索引，对应本地存储的密钥索引，
     * @return 调整后的密钥索引,对应设备内部存储的索引
     */
    private int adjustIndexByKeyType(EPedKeyType eKeyType, int keyIndexIn) {
        // Maps the per-type indexes into one device range. TPK 0-29 stays at 0-29, TAK moves to
        // 30-59, TDK to 60-89, and TSK 0-9 to 100-109. With the callers' bounds these ranges never
        // overlap. The SM4 forms use the same offsets, and any other type is returned as given.
        if (eKeyType == EPedKeyType.TPK || eKeyType == EPedKeyType.SM4_TPK) {
            // 不需要转换
        } else if (eKeyType == EPedKeyType.TAK || eKeyType == EPedKeyType.SM4_TAK) {
            keyIndexIn = keyIndexIn + 30;
        } else if (eKeyType == EPedKeyType.TDK || eKeyType == EPedKeyType.SM4_TDK) {
            keyIndexIn = keyIndexIn + 60;
        } else if (eKeyType == EPedKeyType.TSK || eKeyType == EPedKeyType.SM4_TSK) {
            keyIndexIn = keyIndexIn + 100;
        }
        return keyIndexIn;
    }


    ////////////////////////////////////////公开方法////////////////////////////////////////////////////////////////////

    /**
     * SM2 非对称密钥解密接口
     *
     * @param mod     取 mod % 2 传入设备
     * @param encData 需要解密数据
     * @return byte[] 获取解密后数据，失败返回null
     * @throws PedDevException PedDevException
     */
    @Override
    public byte[] SM2DecData(byte mod, byte[] encData) throws PedDevException {
        final int CRYPT_DATA_SM2_DEC_COMMAND = CryptoCommand.SM2_DEC.getCode();
        // The Java remainder keeps the sign: 5 gives 1, 4 gives 0, and -3 gives -1. Only
        // non-negative input is therefore reduced to 0 or 1.
        mod = (byte) (mod % 2);
        Object[] results = null;
        try {
            // Returns null instead of throwing when the device call fails. A successful reply
            // carries the plaintext as its first element.
            results = cryptoProxy.transmitIgnoreOpen(CRYPT_DATA_SM2_DEC_COMMAND, new Object[]{(int) mod, encData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SM2 非对称密钥加密接口
     *
     * @param mod     取 mod % 2 传入设备
     * @param encData 需要加密数据
     * @return byte[] 获取加密后数据，失败返回null
     * @throws PedDevException PedDevException
     */
    @Override
    public byte[] SM2EncData(byte mod, byte[] encData) throws PedDevException {
        final int CRYPT_DATA_SM2_ENC_COMMAND = CryptoCommand.SM2_ENC.getCode();
        mod = (byte) (mod % 2);
        Object[] results = null;
        try {
            // Same shape as SM2DecData: the mode, then the data, with the output in the first
            // reply element and null on device failure.
            results = cryptoProxy.transmitIgnoreOpen(CRYPT_DATA_SM2_ENC_COMMAND, new Object[]{(int) mod, encData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SM2 签名接口
     *
     * @param mod      取 mod % 2 传入设备
     * @param ID       身份ID号
     * @param signData 待签名数据
     * @return byte[] 返回进行签名后的值，失败返回null
     * @throws PedDevException PedDevException 异常信息
     */
    @Override
    public byte[] SM2Sign(byte mod, byte[] ID, byte[] signData) throws PedDevException {
        final int CRYPT_DATA_SM2_SIGN_COMMAND = CryptoCommand.SM2_SIGN.getCode();
        mod = (byte) (mod % 2);
        Object[] results = null;
        try {
            // The ID is sent before the data. Neither array is checked for null here.
            results = cryptoProxy.transmitIgnoreOpen(CRYPT_DATA_SM2_SIGN_COMMAND, new Object[]{(int) mod, ID, signData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SM2 验签接口
     *
     * @param mod      取 mod % 2 传入设备
     * @param ID       ID号
     * @param encData  原始数据
     * @param signData 签名后的数据
     * @throws PedDevException 验签失败
     */
    @Override
    public void SM2Verify(byte mod, byte[] ID, byte[] encData, byte[] signData) throws PedDevException {
        final int CRYPT_DATA_SM2_VERIFY_COMMAND = CryptoCommand.SM2_VERIFY.getCode();
        mod = (byte) (mod % 2);
        try {
            // Verification passes when the call returns without an exception. Any DeviceException,
            // including a communication failure, is reported as SM2_RET_VERIFY_SIGN_FAIL.
            cryptoProxy.transmitIgnoreOpen(CRYPT_DATA_SM2_VERIFY_COMMAND, new Object[]{(int) mod, ID, encData, signData});
        } catch (DeviceException e) {
            e.printStackTrace();
            throw new PedDevException(EPedDevException.SM2_RET_VERIFY_SIGN_FAIL);
        }
    }

    /**
     * SM3 HASH计算接口
     *
     * @param hashData 待HASH计算数据
     * @return byte[] HASH结果，失败返回null
     * @throws PedDevException 异常
     */
    @Override
    public byte[] SM3(byte[] hashData) throws PedDevException {
        final int SM3_ENC_DEC_COMMAND = CryptoCommand.SM3_CALC.getCode();
        // Only null is rejected; an empty array is still passed to the device.
        if (null == hashData) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        try {
            Object[] results = cryptoProxy.transmitIgnoreOpen(SM3_ENC_DEC_COMMAND, new Object[]{hashData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用设备内部SM4密钥进行加解密，数据长度必须是16字节整数倍。
     *
     * @param eKeyType    密钥类型，支持 SM4_TPK、SM4_TAK、SM4_TDK、SM4_TSK
     * @param keyIndexIn  SM4 密钥索引
     * @param encryptbyte 待计算数据
     * @param operate     加密/解密
     * @return byte[] 加解密后的数据，失败返回null
     */
    @Override
    public byte[] SM4(EPedKeyType eKeyType, byte keyIndexIn, byte[] encryptbyte, ECryptOperate operate) throws PedDevException {
        // Uses the same command as cryptByKeyType, but with algorithm 2 and no check that operate
        // is ENCRYPT or DECRYPT.
        int alg = 2; // 2：SM4
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.DATA_ENC_DEC.getCode();
        KeyType keyType;
        if (null == encryptbyte) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        // For example, 32 bytes pass, while 20 bytes throw PED_ERR_PARAM_LEN_ERROR before any
        // key-type check.
        if (encryptbyte.length % 16 != 0) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_LEN_ERROR);
        }
        // Only the SM4 key types are accepted. SM4_TSK 3 becomes device index 103, and SM4_TAK 3
        // becomes 33.
        switch (eKeyType) {
            case SM4_TPK:
            case SM4_TAK:
            case SM4_TDK:
                if (keyIndexIn > MAX_WORK_KEY_IDX) {
                    throw new PedDevException(EPedDevException.PED_ERR_KEYIDX);
                }
                keyType = KeyType.TWK;
                break;
            case SM4_TSK:
                if (keyIndexIn > MAX_DES_KEY_IDX) {
                    throw new PedDevException(EPedDevException.PED_ERR_KEYIDX);
                }
                keyType = KeyType.DES;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }
        int destKeyId = adjustIndexByKeyType(eKeyType, keyIndexIn);
        byte operateByte = operate.getCryptOperate();

        Object[] results = null;
        try {
            results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND,
                    new Object[]{(int) operateByte, (int) keyType.getValue(), alg, destKeyId, alg, encryptbyte});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用传入的SM4明文密钥进行加解密，数据长度必须是16字节整数倍。
     *
     * @param cryptKey    SM4 密钥
     * @param encryptbyte 待计算数据
     * @param operate     加密/解密
     * @return byte[] 加解密后的数据，失败返回null
     */
    @Override
    public byte[] SM4(byte[] cryptKey, byte[] encryptbyte, ECryptOperate operate) throws PedDevException {
        final int SM4_CALC_COMMAND = CryptoCommand.SM4_CALC.getCode();
        // Only nulls and the data length are checked here; the key length is not.
        if (null == cryptKey || null == encryptbyte) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        if (encryptbyte.length % 16 != 0) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_LEN_ERROR);
        }
        byte operateByte = operate.getCryptOperate();
        try {
            // The key travels with the request, so no device index or key area is involved.
            Object[] results = cryptoProxy.transmitIgnoreOpen(SM4_CALC_COMMAND,
                    new Object[]{(int) operateByte, cryptKey, encryptbyte});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用设备内部TDK密钥进行DES计算
     * 对于分组密码算法，数据长度必须是8字节整数倍。
     *
     * @param keyIndexIn 本地密钥索引
     * @param biteData   待计算的数据
     * @param operate    加密/解密
     * @return 计算后的数据，失败返回null
     */
    @Override
    public byte[] calcDes(byte keyIndexIn, byte[] biteData, ECryptOperate operate) throws PedDevException {
        int alg = 1; // 1：DES
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.DATA_ENC_DEC.getCode();
        // The index bound is checked before the null and length checks. A bad index throws
        // PED_ERR_DSTKEY_IDX, not the PED_ERR_KEYIDX that cryptByKeyType uses.
        if (keyIndexIn > MAX_WORK_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        if (null == biteData) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        // For example, 16 bytes pass and 12 bytes throw.
        if (biteData.length % 8 != 0) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_LEN_ERROR);
        }
        // Always treated as a TDK key in the TWK area, so index 2 becomes device index 62.
        int destKeyId = adjustIndexByKeyType(EPedKeyType.TDK, keyIndexIn);
        byte operateByte = operate.getCryptOperate();
        KeyType keyType = KeyType.TWK;

        Object[] results = null;
        try {
            results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND,
                    new Object[]{(int) operateByte, (int) keyType.getValue(), alg, destKeyId, alg, biteData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SHA-1计算接口
     *
     * @param hashData 待Hash 计算数据
     * @return byte[] 返回的hash 结果，失败返回null
     */
    @Override
    public byte[] calcSHA1(byte[] hashData) throws PedDevException {
        // The first element of the reply is the digest; a device failure yields null.
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.SHA1_CALC.getCode();
        if (null == hashData) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        try {
            Object[] results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND, new Object[]{hashData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SHA-256计算接口
     *
     * @param hashData 待Hash 计算数据
     * @return byte[] 返回的hash 结果，失败返回null
     */
    @Override
    public byte[] calcSHA256(byte[] hashData) throws PedDevException {
        // Same flow as calcSHA1; only the command code differs.
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.SHA256_CALC.getCode();
        if (null == hashData) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        Object[] results = null;
        try {
            results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND, new Object[]{hashData});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用TSK密钥区的密钥进行DES计算
     * 对于分组密码算法，数据长度必须是8字节整数倍。
     *
     * @param keyIndexIn  内部秘钥存储索引。
     * @param encryptbyte 需要计算的数据。
     * @param operate     加密/解密
     * @return byte[] 加解密后的数据，失败返回null
     */
    @Override
    public byte[] desByPlainKey(byte keyIndexIn, byte[] encryptbyte, ECryptOperate operate) throws PedDevException {
        // No key bytes are taken. The key used is the one stored in the DES area at the given
        // index plus 100, so 7 becomes 107.
        int alg = 1; // 1：DES
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.DATA_ENC_DEC.getCode();
        if (keyIndexIn > MAX_DES_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        if (null == encryptbyte) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        if (encryptbyte.length % 8 != 0) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_LEN_ERROR);
        }
        int destKeyId = adjustIndexByKeyType(EPedKeyType.TSK, keyIndexIn);
        byte operateByte = operate.getCryptOperate();
        KeyType keyType = KeyType.DES;

        Object[] results = null;
        try {
            results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND,
                    new Object[]{(int) operateByte, (int) keyType.getValue(), alg, destKeyId, alg, encryptbyte});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 清除密钥（主密钥和工作密钥）
     *
     * @return 两次清除都成功返回true
     */
    @Override
    public boolean erase() throws PedDevException {
        final int KEY_FORMAT_KEY_COMMAND = KeyCommand.FORMAT_KEY.getCode();
        boolean isSuccess = true;
        // Both format commands share one try. If the TMK format fails, the TWK format is never
        // sent and false is returned.
        try {
            //清除主密钥
            pinProxy.transmitIgnoreOpen(KEY_FORMAT_KEY_COMMAND, new Object[]{KeyType.TMK.getValue()});
            //清除工作密钥
            pinProxy.transmitIgnoreOpen(KEY_FORMAT_KEY_COMMAND, new Object[]{KeyType.TWK.getValue()});
        } catch (DeviceException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 生成SM2密钥对
     *
     * @param mod      只支持0或1；mod=1时使用新的32字节缓冲区
     * @param inOutBuf 私钥数据，非空时长度必须为32字节
     * @return SM2KeyPair 公私钥对，失败返回null
     * @throws PedDevException PIN设备错误
     */
    @Override
    public SM2KeyPair genSM2KeyPair(byte mod, byte[] inOutBuf) throws PedDevException {
        final int CRYPT_DATA_GEN_KEY_COMMAND = CryptoCommand.GENERATE_SM2_KEY.getCode();
        // Only 0 and 1 are accepted; other values throw before any buffer handling.
        if (mod != 0 && mod != 1) {
            throw new PedDevException(EPedDevException.SM2_KEY_GEN_MODE_FAIL);
        }
        // Six zero bytes are sent in the reserved slot.
        byte[] reserved = new byte[6]; //预留参数
        if (mod == 1) {
            // In mode 1 the caller's buffer is replaced by 32 zero bytes, so any value it held is
            // not sent.
            inOutBuf = new byte[32];      //私钥 固定32字节
        } else if (inOutBuf != null && inOutBuf.length != 32) {
            // In mode 0 a null buffer is sent as null. Only a non-null buffer of the wrong length,
            // such as 16 bytes, is rejected.
            throw new PedDevException(EPedDevException.SM2_KEY_GEN_PRIKEY_LEN_ERR);
        }
        try {
            SM2KeyPair skp = new SM2KeyPair();
            // The reply holds the public key first and the private key second; both are stored in
            // a new SM2KeyPair.
            Object[] results = cryptoProxy.transmitIgnoreOpen(CRYPT_DATA_GEN_KEY_COMMAND, new Object[]{(int) mod, reserved, inOutBuf});
            //填充返回值
            skp.setPubKey((byte[]) results[0]);
            skp.setPvtKey((byte[]) results[1]);
            return skp;
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MAC计算，使用设备内部TAK密钥
     *
     * @param keyIndexIn  密钥索引
     * @param encryptbyte 较验数据
     * @param macMode     MAC计算模式
     * @return MAC值，失败返回null
     */
    @Override
    public byte[] getMac(byte keyIndexIn, byte[] encryptbyte, EPedMacMode macMode) throws PedDevException {
        // macMode supplies the device mode byte, which is widened to int in the request.
        byte pedMacMode = macMode.getPedMacMode();
        final int DATA_MAC_COMMAND = CryptoCommand.MAC_CALC.getCode();
        if (keyIndexIn > MAX_WORK_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }

        if (null == encryptbyte) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        // TAK index 5 becomes device index 35.
        int destKeyId = adjustIndexByKeyType(EPedKeyType.TAK, keyIndexIn);

        Object[] results = null;
        try {
            // The second argument is 1 here and 2 in getMacSM. The data length is not checked.
            results = cryptoProxy.transmitIgnoreOpen(DATA_MAC_COMMAND, new Object[]{(int) pedMacMode, 1, destKeyId, encryptbyte});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SM4 MAC计算，使用设备内部SM4_TAK密钥
     *
     * @param keyIndexIn  密钥索引
     * @param encryptbyte 较验数据
     * @param macMode     MAC计算模式
     * @return MAC值，失败返回null
     */
    @Override
    public byte[] getMacSM(byte keyIndexIn, byte[] encryptbyte, EPedMacMode macMode) throws PedDevException {
        byte pedMacMode = macMode.getPedMacMode();
        final int DATA_MAC_COMMAND = CryptoCommand.MAC_CALC.getCode();
        if (keyIndexIn > MAX_WORK_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }

        if (null == encryptbyte) {
            throw new PedDevException(EPedDevException.PED_ERR_PARAM_PTR_NULL);
        }
        // SM4_TAK uses the same +30 offset as TAK, so both read their keys from device indexes
        // 30-59.
        int destKeyId = adjustIndexByKeyType(EPedKeyType.SM4_TAK, keyIndexIn);

        Object[] results = null;
        try {
            results = cryptoProxy.transmitIgnoreOpen(DATA_MAC_COMMAND, new Object[]{(int) pedMacMode, 2, destKeyId, encryptbyte});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取PIN block，转调 startPinInput；"pinblock" 参数末尾补 "0" 后作为 "pan_no" 传入
     *
     * @param bundle              输入参数配置
     * @param onPinResultListener PIN事件回调
     * @throws PinDevException 错误信息
     */
    @Override
    @Deprecated
    public void getPinBlock(Bundle bundle, OnPinPadInputListener onPinResultListener) throws PinDevException {
        // A null bundle is reported through the listener, and the method returns instead of
        // throwing.
        if (bundle == null) {
            onPinResultListener.onError(EPinDevException.PIN_ERR_PARAM_IS_NULL.getErrMsg());
            return;
        }
        //固定密码长度是无效参数
        if (bundle.containsKey("limit")) {
            // Removing limit makes startPinInput fall back to its built-in limit table.
            bundle.remove("limit");
        }
        String acct_no = bundle.getString("pinblock");
        if (acct_no != null) {
            // For example, pinblock "1234" is sent as pan_no "12340". When pinblock is absent, any
            // existing pan_no is kept.
            bundle.putString("pan_no", acct_no + "0");
        }
        startPinInput(bundle, onPinResultListener);
    }

    /**
     * 派生计算，由设备进行计算
     *
     * @param big   第一个输入字符串
     * @param small 第二个输入字符串
     * @return key值，失败返回null
     */
    @Override
    public byte[] idKeyCalc(String big, String small) throws PedDevException {
        final int DATA_ENC_DEC_COMMAND = CryptoCommand.CALC_SEC_21.getCode();
        try {
            // String.getBytes uses the platform default charset. A null string throws
            // NullPointerException before the device is called.
            Object[] results = cryptoProxy.transmitIgnoreOpen(DATA_ENC_DEC_COMMAND, new Object[]{big.getBytes(), small.getBytes()});
            return (byte[]) results[0];
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        // A device failure returns null.
        return null;
    }

    /**
     * 启动PIN输入，结果通过回调返回
     * bundle参数：idx（必填，密钥索引）、pinAlgMode（默认0）、alg（默认1）、limit、pan_no
     *
     * @param bundle   输入参数配置
     * @param listener PIN事件回调
     */
    @Override
    public void startPinInput(Bundle bundle, OnPinPadInputListener listener) {

        // Errors are reported through the listener; this method itself declares no exception.
        if (null == bundle) {
            listener.onError(EPinDevException.PIN_ERR_PARAM_IS_NULL.getErrMsg());
            return;
        }
        // idx has no default. Without it the call reports an error and sends nothing.
        if (!bundle.containsKey("idx")) {
            listener.onError(EPinDevException.PIN_ERR_PARAM_IDX_IS_NULL.getErrMsg());
            return;
        }
        int key_idx = bundle.getInt("idx");

        // The bundle key pinAlgMode feeds the local alg, and the bundle key alg feeds pinAlg. Both
        // are sent, and pinAlg also decides how the confirmed result is trimmed.
        int alg = bundle.containsKey("pinAlgMode") ? bundle.getInt("pinAlgMode") : 0;

        int pinAlg = bundle.containsKey("alg") ? bundle.getInt("alg") : 1;

        // Used when the bundle has no limit entry. Because getPinBlock always removes that entry,
        // calls routed through it always use this table.
        byte[] limit = bundle.containsKey("limit") ? bundle.getByteArray("limit") : new byte[]{0, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c};
        // Fixed at 60; unlike the verify methods, no timeout key is read from the bundle.
        int timeout = 60;

        // 读取但不使用最小、最大长度参数
        if (bundle.containsKey("min_limit")) {
            bundle.getInt("min_limit");
        }
        if (bundle.containsKey("max_limit")) {
            bundle.getInt("max_limit");
        }
        // May be null, in which case it is sent as null.
        String accNum = bundle.getString("pan_no");

        try {
            // An open failure ends the call with a listener error carrying the code, except for
            // code -40013. After that code the method carries on to register the listener and send
            // the command.
            pinProxy.open();
        } catch (DeviceException e) {
            if (e.getCode() != -40013) {
                e.printStackTrace();
                listener.onError(EPinDevException.PIN_ERR_OPEN.getErrMsg() + ":" + e.getCode());
                return;
            }
        }

        // 设置PIN键盘输入监听
        final int pinAlgf = pinAlg;
        // Registered before the transmit so that the device events for this request reach this
        // listener. Results come back only through these callbacks, not as a return value.
        pinProxy.setOnNotifyListener(new CloudPosManager.OnNotifyListener() {
            @Override
            public void onNotify(int event, int event_code, int cmd, Object[] results) {
                // Any nonzero event is reported as an error. With event 0, event_code selects the
                // outcome.
                if (event == 0) {
                    switch (event_code) {
                        case JcSmartPinPadParm.PWD_HAS_PWD_CONFIRM: //输入结果
                            // A confirm with no result, or with more than one element, produces no
                            // callback.
                            if (results != null && results.length == 1) {
                                if (pinAlgf == 1) {
                                    // 算法1只取前8字节
                                    byte[] data00 = new byte[8];
                                    // With pinAlg 1, only the first 8 bytes of the device result
                                    // are passed on.
                                    System.arraycopy((byte[]) results[0], 0, data00, 0, 8);
                                    listener.onInputResult(0, data00);
                                } else {
                                    listener.onInputResult(0, (byte[]) results[0]);
                                }
                            }
                            break;
                        // A wrong-length event is consumed with no callback.
                        case JcSmartPinPadParm.PWD_ERROR_LEN:
                            break;
                        case JcSmartPinPadParm.PWD_CANCEL:
                        case JcSmartPinPadParm.PWD_NUMBER:
                        case JcSmartPinPadParm.PWD_TIMEOUT:
                        case JcSmartPinPadParm.PWD_CLEAR: //按键事件
                            // Cancel, digit, timeout and clear are all forwarded as a single key
                            // byte, so the caller tells them apart by the code value.
                            listener.onSendKey((byte) event_code);
                            break;
                        case JcSmartPinPadParm.PWD_NO_PWD_CONFIRM:
                            // A confirm with no PIN entered yields result code 0 with null data.
                            listener.onInputResult(0, null);
                            break;
                        default:
                            listener.onError("PinPad error:" + event_code);
                            break;
                    }
                } else {
                    listener.onError("PinPad exception:" + event);
                }
            }
        });
        try {
            // Arguments are true, alg, pinAlg, idx, timeout, pan_no and limit. A send failure
            // reaches the listener with its device code, and the method never throws.
            pinProxy.transmit(KeyCommand.LISTEN_FOR_PIN_BLOCK.getCode(), new Object[]{true, alg, pinAlg, key_idx, timeout, accNum, limit});
        } catch (DeviceException e) {
            e.printStackTrace();
            listener.onError(EPinDevException.PIN_ERR_INPUT.getErrMsg() + ":" + e.getCode());
        }
        return;
    }

    /**
     * 使用RSA公钥对输入的密码进行加密处理。
     * 密码输入长度默认范围4-12位
     *
     * @param bundle    输入参数配置
     * @param pbKeyInfo 公钥参数信息
     * @param listener  PIN事件回调
     * @throws PinDevException PinDevException
     */
    @Override
    public void verifyCipherPin(Bundle bundle, RSAKeyInfo pbKeyInfo, OnPinPadInputListener listener)
            throws PinDevException {
        if (null == bundle) {
            listener.onError(EPinDevException.PIN_ERR_PARAM_IS_NULL.getErrMsg());
            return;
        }
        if (null == pbKeyInfo) {
            listener.onError(EPinDevException.PIN_ERR_OFFLINE_CIPHER_PARAM.getErrMsg());
            return;
        }

        // Defaults to 60 unless the bundle has a timeout entry.
        int timeout = 60;

        if (bundle.containsKey("timeout")) {
            timeout = bundle.getInt("timeout");
        }
        int min_limit = 4, max_limit = 12;
        if (bundle.containsKey("min_limit")) {
            min_limit = bundle.getInt("min_limit");
        }
        if (bundle.containsKey("max_limit")) {
            max_limit = bundle.getInt("max_limit");
        }
        // min_limit and max_limit are only validated here and never sent. For example, min 6 with
        // max 4, or min -1, reports the cipher-parameter error.
        if (min_limit > max_limit || min_limit < 0) {
            listener.onError(EPinDevException.PIN_ERR_OFFLINE_CIPHER_PARAM.getErrMsg());
            return;
        }
        try {
            pinProxy.open();
        } catch (DeviceException e) {
            // Same open rule as startPinInput: -40013 is let through, and any other code ends the
            // call.
            if (e.getCode() != -40013) {
                e.printStackTrace();
                listener.onError(EPinDevException.PIN_ERR_OPEN.getErrMsg() + ":" + e.getCode());
                return;
            }
        }

        byte[] limit = null;
        // Taken only when stored as a byte array. A limit of any other type falls back to the
        // default table.
        if (bundle.containsKey("limit") && (bundle.get("limit") instanceof byte[])) {
            limit = bundle.getByteArray("limit");
        }
        if (limit == null) {
            limit = new byte[]{0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c};
        }

        // 设置PIN键盘输入监听
        pinProxy.setOnNotifyListener(new CloudPosManager.OnNotifyListener() {
            @Override
            public void onNotify(int event, int event_code, int cmd, Object[] results) {
                if (event == 0) {
                    switch (event_code) {
                        case JcSmartPinPadParm.PWD_HAS_PWD_CONFIRM: //输入结果
                            if (results != null && results.length == 1) {
                                // Unlike startPinInput, the full result is passed on without
                                // trimming.
                                listener.onInputResult(0, (byte[]) results[0]);
                            }
                            break;
                        // Wrong-length events are consumed here too, with no callback.
                        case JcSmartPinPadParm.PWD_ERROR_LEN:
                            break;
                        case JcSmartPinPadParm.PWD_CANCEL:
                        case JcSmartPinPadParm.PWD_NUMBER:
                        case JcSmartPinPadParm.PWD_TIMEOUT:
                        case JcSmartPinPadParm.PWD_CLEAR: //按键事件
                            listener.onSendKey((byte) event_code);
                            break;
                        case JcSmartPinPadParm.PWD_NO_PWD_CONFIRM:
                            listener.onInputResult(0, null);
                            break;
                        default:
                            listener.onError("PinPad error:" + event_code);
                            break;
                    }
                } else {
                    listener.onError("PinPad exception:" + event);
                }
            }
        });
        try {
            // The second slot is 1 here and 0 in verifyPlainPin. This call also sends the RSA
            // modulus, exponent and randoms taken from pbKeyInfo.
            pinProxy.transmit(KeyCommand.LISTEN_FOR_PIN_BLOCK_OFFLINE.getCode(), new Object[]{
                    true,
                    1,
                    1,
                    timeout,
                    limit,
                    pbKeyInfo.getModulus(),
                    pbKeyInfo.getExponent(),
                    pbKeyInfo.getRandoms()});
        } catch (DeviceException e) {
            e.printStackTrace();
            listener.onError(EPinDevException.PIN_ERR_INPUT.getErrMsg() + ":" + e.getCode());
        }
        return;
    }

    /**
     * 设备内部完成明文密码输入，结果通过回调返回
     * 密码输入长度默认范围4-12位
     *
     * @param bundle   输入参数配置
     * @param listener PIN事件回调
     * @throws PinDevException PinDevException
     */
    @Override
    public void verifyPlainPin(Bundle bundle, OnPinPadInputListener listener) throws PinDevException {
        if (null == bundle) {
            listener.onError(EPinDevException.PIN_ERR_PARAM_IS_NULL.getErrMsg());
            return;
        }
        int timeout = 60;

        if (bundle.containsKey("timeout")) {
            timeout = bundle.getInt("timeout");
        }
        int min_limit = 4, max_limit = 12;
        if (bundle.containsKey("min_limit")) {
            min_limit = bundle.getInt("min_limit");
        }
        if (bundle.containsKey("max_limit")) {
            max_limit = bundle.getInt("max_limit");
        }
        // Same bounds check as verifyCipherPin, but reported with the plain-PIN parameter error.
        if (min_limit > max_limit || min_limit < 0) {
            listener.onError(EPinDevException.PIN_ERR_OFFLINE_PLAIN_PARAM.getErrMsg());
            return;
        }
        byte[] limit = null;
        if (bundle.containsKey("limit") && (bundle.get("limit") instanceof byte[])) {
            // Taken only when stored as a byte array; otherwise the default table is used.
            limit = bundle.getByteArray("limit");
        }
        if (limit == null) {
            limit = new byte[]{0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c};
        }

        try {
            pinProxy.open();
        } catch (DeviceException e) {
            if (e.getCode() != -40013) {
                e.printStackTrace();
                listener.onError(EPinDevException.PIN_ERR_OPEN.getErrMsg() + ":" + e.getCode());
                return;
            }
        }

        pinProxy.setOnNotifyListener(new CloudPosManager.OnNotifyListener() {
            @Override
            public void onNotify(int event, int event_code, int cmd, Object[] results) {
                if (event == 0) {
                    switch (event_code) {
                        case JcSmartPinPadParm.PWD_HAS_PWD_CONFIRM: //输入结果
                            if (results != null && results.length == 1) {
                                // The confirmed result is passed on whole, without the 8-byte trim
                                // that startPinInput applies.
                                listener.onInputResult(0, (byte[]) results[0]);
                            }
                            break;
                        case JcSmartPinPadParm.PWD_ERROR_LEN:
                            break;
                        case JcSmartPinPadParm.PWD_CANCEL:
                        case JcSmartPinPadParm.PWD_NUMBER:
                        case JcSmartPinPadParm.PWD_TIMEOUT:
                        case JcSmartPinPadParm.PWD_CLEAR: //按键事件
                            listener.onSendKey((byte) event_code);
                            break;
                        case JcSmartPinPadParm.PWD_NO_PWD_CONFIRM:
                            listener.onInputResult(0, null);
                            break;
                        default:
                            listener.onError("PinPad error:" + event_code);
                            break;
                    }
                } else {
                    listener.onError("PinPad exception:" + event);
                }
            }
        });
        try {
            // Empty arrays fill the three key slots that verifyCipherPin fills from the RSA key.
            pinProxy.transmit(KeyCommand.LISTEN_FOR_PIN_BLOCK_OFFLINE.getCode(), new Object[]{
                    true,
                    0,
                    1,
                    timeout,
                    limit,
                    new byte[0],
                    new byte[0],
                    new byte[0]});
        } catch (DeviceException e) {
            // As in verifyCipherPin, a send failure reaches the listener as an input error.
            e.printStackTrace();
            listener.onError(EPinDevException.PIN_ERR_INPUT.getErrMsg() + ":" + e.getCode());
        }
        return;
    }

    /**
     * 写密文主密钥
     * 根据密钥类型选择DES或SM4算法进行下载。
     *
     * @param srcKeyIdx      解密用密钥的索引号
     * @param eKeyType       密钥类型，TMK 或 SM4_TMK
     * @param dstKeyIdx      待写密钥存储索引
     * @param encModifyKey   密钥密文
     * @param encModifyKeyCV 秘钥校验值
     * @throws PedDevException PedDevException
     */
    @Override
    public void writeEncryptMKey(byte srcKeyIdx, EPedKeyType eKeyType, byte dstKeyIdx, byte[] encModifyKey, byte[] encModifyKeyCV) throws PedDevException {
        // The key goes into the TMK area. The decrypting key index must be 0-3 and the target
        // index 0-99.
        KeyType keyAuth = KeyType.TMK;
        final int KEY_DOWNLOAD_KEY_COMMAND = KeyCommand.DOWNLOAD_CIPHER_KEY.getCode();
        int destKeyIdx = dstKeyIdx;      //下载到指定密钥索引
        int decKeyIdx = srcKeyIdx;          //使用该索引的密钥解密

        if (srcKeyIdx > MAX_SRC_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_SRCKEY_IDX);
        }
        if (destKeyIdx > MAX_MASTER_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        // Only the key is null-checked. The check value is sent as given, even if it is null.
        if (null == encModifyKey) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }

        int keyAlg;  // 1：DES  2：SM4
        // TMK selects algorithm 1 and SM4_TMK selects algorithm 2. The value fills both algorithm
        // slots of the command.
        switch (eKeyType) {
            case TMK:
                keyAlg = 1;
                break;
            case SM4_TMK:
                keyAlg = 2;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }

        // Stays 0 when the send succeeds, so checkErrorCode returns quietly. Otherwise the device
        // code is mapped to a PedDevException.
        int errorCode = 0;
        try {
            // Arguments are area, algorithm twice, decrypting index, target index, key cipher and
            // check value. Neither index is offset.
            pinProxy.transmitIgnoreOpen(KEY_DOWNLOAD_KEY_COMMAND,
                    new Object[]{(int) keyAuth.getValue(), keyAlg, keyAlg, decKeyIdx, destKeyIdx, encModifyKey, encModifyKeyCV});
        } catch (DeviceException e) {
            e.printStackTrace();
            errorCode = e.getCode();
        }
        checkErrorCode(eKeyType, errorCode);
    }

    /**
     * 写明文主密钥
     *
     * @param eKeyType       密钥类型，TMK 或 SM4_TMK
     * @param destKeyIdx     目标密钥的索引
     * @param plainModifyKey 密钥明文
     * @throws PedDevException PedDevException
     */
    @Override
    public void writePlainMKey(EPedKeyType eKeyType, byte destKeyIdx, byte[] plainModifyKey) throws PedDevException {
        // Plain download into the TMK area with a target index of 0-99 and no check value.
        KeyType keyAuth = KeyType.TMK;
        final int KEY_PLAIN_KEY_COMMAND = KeyCommand.DOWNLOAD_PLAIN_KEY.getCode();

        if (destKeyIdx > MAX_MASTER_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        if (null == plainModifyKey) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }
        int keyAlg;  // 1：DES  2：SM4
        switch (eKeyType) {
            case TMK:
                keyAlg = 1;
                break;
            case SM4_TMK:
                keyAlg = 2;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }

        int errorCode = 0;
        try {
            // Four arguments: area, algorithm, target index and key bytes.
            pinProxy.transmitIgnoreOpen(KEY_PLAIN_KEY_COMMAND,
                    new Object[]{(int) keyAuth.getValue(), keyAlg, (int) destKeyIdx, plainModifyKey});
        } catch (DeviceException e) {
            e.printStackTrace();
            errorCode = e.getCode();
        }
        checkErrorCode(eKeyType, errorCode);
    }

    /**
     * 写密文工作密钥
     * 根据密钥类型选择DES或SM4算法进行下载，目标索引按密钥类型转换为设备内部索引。
     *
     * @param srcKeyIdx      解密用主密钥的索引
     * @param eDstKeyType    密钥类型
     * @param destKeyIdx     密钥写到哪个索引
     * @param encModifyKey   密钥密文值
     * @param encModifyKeyCV 密钥密文值校验值
     * @throws PedDevException PedDevException
     */
    @Override
    public void writeWKey(byte srcKeyIdx, EPedKeyType eDstKeyType, byte destKeyIdx, byte[] encModifyKey, byte[] encModifyKeyCV) throws PedDevException {
        KeyType keyAuth = KeyType.TWK;
        final int KEY_DOWNLOAD_KEY_COMMAND = KeyCommand.DOWNLOAD_CIPHER_KEY.getCode();
        // Masking gives a value from 0 to 255. A byte such as 0x80 therefore reads as 128 and
        // fails the bound of 29.
        int destKeyId = destKeyIdx & 0xFF;
        // The decrypting master key may be any index up to 99.
        if (srcKeyIdx > MAX_MASTER_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_SRCKEY_IDX);
        }
        if (destKeyId > MAX_WORK_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        if (null == encModifyKey) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }
        int decKeyType;  // 1：DES  2：SM4
        // DES work-key types choose 1 and SM4 work-key types choose 2. TSK, TIK and master-key
        // types are rejected here.
        switch (eDstKeyType) {
            case TPK:
            case TAK:
            case TDK:
                decKeyType = 1;
                break;
            case SM4_TPK:
            case SM4_TAK:
            case SM4_TDK:
                decKeyType = 2;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }

        // The bounded value is replaced by the device index. For example, SM4_TDK 3 becomes 63 and
        // TAK 3 becomes 33.
        destKeyId = adjustIndexByKeyType(eDstKeyType, destKeyIdx);

        int errorCode = 0;
        try {
            pinProxy.transmitIgnoreOpen(KEY_DOWNLOAD_KEY_COMMAND,
                    new Object[]{(int) keyAuth.getValue(), decKeyType, decKeyType, (int) srcKeyIdx, destKeyId, encModifyKey, encModifyKeyCV});
        } catch (DeviceException e) {
            e.printStackTrace();
            errorCode = e.getCode();
        }
        // The destination key type is the one written to the error log.
        checkErrorCode(eDstKeyType, errorCode);
    }

    /**
     * 写明文TSK密钥，目标索引按密钥类型转换为设备内部索引。
     *
     * @param eKeyType       密钥类型，TSK 或 SM4_TSK
     * @param destKeyIdx     密钥写到哪个索引
     * @param encHWModifyKey 密钥值
     * @throws PedDevException PedDevException
     */
    @Override
    public void writeTSK(EPedKeyType eKeyType, byte destKeyIdx, byte[] encHWModifyKey) throws PedDevException {
        // Written in plain form to the DES key area, with an index of 0-9.
        KeyType eKeyLent = KeyType.DES;
        final int KEY_DOWNLOAD_KEY_COMMAND = KeyCommand.DOWNLOAD_PLAIN_KEY.getCode();
        if (destKeyIdx > MAX_DES_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        if (null == encHWModifyKey) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }

        // Conversion happens before the type switch; for a rejected type it has no effect because
        // the switch throws. TSK 4 becomes device index 104.
        int destKeyId = adjustIndexByKeyType(eKeyType, destKeyIdx);

        int keyAlg;  // 1：DES  2：SM4
        switch (eKeyType) {
            case TSK:
                keyAlg = 1;
                break;
            case SM4_TSK:
                keyAlg = 2;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }

        int errorCode = 0;
        try {
            pinProxy.transmitIgnoreOpen(KEY_DOWNLOAD_KEY_COMMAND,
                    new Object[]{(int) eKeyLent.getValue(), keyAlg, destKeyId, encHWModifyKey});
        } catch (DeviceException e) {
            e.printStackTrace();
            errorCode = e.getCode();
        }
        checkErrorCode(eKeyType, errorCode);
    }

    /**
     * 写明文TIK密钥
     *
     * @param eKeyType       密钥类型，TIK 或 SM4_TIK
     * @param destKeyIdx     密钥写到哪个索引
     * @param encHWModifyKey 密钥值
     * @throws PedDevException PedDevException
     */
    @Override
    public void writeTIK(EPedKeyType eKeyType, byte destKeyIdx, byte[] encHWModifyKey) throws PedDevException {
        // Written to the TTK area with an index of 0-3 and no offset. This is the same area
        // cryptByKeyType uses for TIK.
        KeyType eKeyLent = KeyType.TTK;
        final int KEY_DOWNLOAD_KEY_COMMAND = KeyCommand.DOWNLOAD_PLAIN_KEY.getCode();
        if (destKeyIdx > MAX_SRC_KEY_IDX) {
            throw new PedDevException(EPedDevException.PED_ERR_DSTKEY_IDX);
        }
        if (null == encHWModifyKey) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        }

        int keyAlg;  // 1：DES  2：SM4
        switch (eKeyType) {
            case TIK:
                keyAlg = 1;
                break;
            case SM4_TIK:
                keyAlg = 2;
                break;
            default:
                throw new PedDevException(EPedDevException.PED_ERR_KEY_TYPE);
        }

        int errorCode = 0;
        try {
            pinProxy.transmitIgnoreOpen(KEY_DOWNLOAD_KEY_COMMAND,
                    new Object[]{(int) eKeyLent.getValue(), keyAlg, (int) destKeyIdx, encHWModifyKey});
        } catch (DeviceException e) {
            e.printStackTrace();
            errorCode = e.getCode();
        }
        checkErrorCode(eKeyType, errorCode);
    }

    /**
     * 写SM2密钥
     *
     * @param destKeyIdx       密钥索引
     * @param encHWModifyKey   密钥值
     * @param encHWModifyKeyCV 密钥校验值
     * @param reserved         预留参数，未使用
     * @throws PedDevException 写入失败
     */
    @Override
    public void writeSM2Key(byte destKeyIdx, byte[] encHWModifyKey, byte[] encHWModifyKeyCV, byte[] reserved) throws PedDevException {
        final int DOWNLOAD_SM2_KEY_COMMAND = CryptoCommand.UPDATE_SM2_KEY.getCode();
        try {
            // The first argument is always 0, and reserved is never sent. Any device failure
            // becomes SM2_KEY_WRITE_FAIL without the device code.
            cryptoProxy.transmitIgnoreOpen(DOWNLOAD_SM2_KEY_COMMAND, new Object[]{0, (int) destKeyIdx, encHWModifyKey, encHWModifyKeyCV});
        } catch (DeviceException e) {
            e.printStackTrace();
            throw new PedDevException(EPedDevException.SM2_KEY_WRITE_FAIL);
        }
    }
}
