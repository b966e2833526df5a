/*
 * Enumerates the error outcomes of key writing, key checks, PIN entry, DUKPT, SM2, TRSYS and
 * slot-allocation calls. Each constant pairs an integer code with an English and a Chinese
 * message. Callers read the code through getErrCodeFromBasement and the text through getErrMsg,
 * which asks Utils.isZh on every call and returns the Chinese message when it answers true, else
 * the English one. Nothing here maps a code back to its constant.
 */
package com.talveza.hdm.exceptions;

import com.talveza.hdm.utils.Utils;

/**
 * Every constant is built as (code, English message, Chinese message). Keep that argument order
 * when adding one, since the constructor stores the second argument as errMsgEn and the third as
 * errMsgCn.
 */
public enum EPedDevException {

    /*
     * 常见的设备接口层
     */
    DEVICES_ERR_UNEXPECTED(97, "unexpected error", "未知异常"),
    /**
     * Together with the constant above, codes 97 to 102 form the device-interface group; they are
     * positive, while the PED group below is negative.
     */
    DEVICES_ERR_INVALID_ARGUMENT(98, "invalid argument error", "参数错误"),
    DEVICES_ERR_CONNECT(99, "connect error", "RPC I/O 连接异常"),
    DEVICES_ERR_NO_SUPPORT(100, "not support error", "不支持"),
    DEVICES_ERR_NO_PERMISSION(101, "no permission error", "无权限异常"),
    ERROR_DISABLED(102, "module disabled", "模块被禁用"),

    /*
     * 常见的 PED 接口层
     */
    PED_ERR_REP_KEY(-7101, "write  repetition Key ", "写入重复密钥"),
    /**
     * PED_ERR_REP_KEY above sits at -7101, outside the run that starts here at -7001 and grows by
     * one in magnitude per constant up to -7045, so the codes are not contiguous.
     */
    PED_ERR_NO_KEY(-7001, "Key does not exist", "密钥不存在"),
    PED_ERR_KEYIDX(-7002, "key index error", "密钥索引错,参数索引不在范围内"),
    PED_ERR_DERIVE(-7003, "derive error", "密钥写入时,源密钥的层次比目的密钥低"),
    PED_ERR_CHECK_KEY_FAIL(-7004, "check key fail error", " 密钥验证失败"),
    PED_ERR_NO_INPUT(-7005, "no input pin", "没有输入PIN"),
    PED_ERR_INPUT_CANCEL(-7006, "input cancel error", "取消输入PIN"),
    PED_ERR_WAIT_INTERVAL(-7007, "wait interval error", "函数调用小于最小间隔时间"),
    PED_ERR_CHECK_MODE(-7008, "check mode error", "KCV模式错,不支持"),
    PED_ERR_NO_RIGHT_USE(-7009, "no right user error", " 无权使用该密钥,当出现密钥标签不对,或者写入密钥时,源密钥类型的值大于目的密钥类型,都会返回该密钥"),
    PED_ERR_KEY_TYPE(-7010, "key type error", "密钥类型错"),
    PED_ERR_EXPLEN(-7011, "explen error", "期望PIN的长度字符串错"),
    PED_ERR_DSTKEY_IDX(-7012, "dstKey index error", "目的密钥索引错,不在范围内"),
    PED_ERR_SRCKEY_IDX(-7013, "srcKey index error", "源密钥索引错,不在范围内"),
    PED_ERR_KEY_LEN(-7014, "key length error", "密钥长度错"),
    PED_ERR_INPUT_TIMEOUT(-7015, "input timeout error", "输入PIN超时"),
    PED_ERR_NO_ICC(-7016, "no icc error", "IC卡不存在"),
    PED_ERR_ICC_NO_INIT(-7017, "icc no init error", " IC卡未初始化"),
    PED_ERR_GROUP_IDX(-7018, "group index error", " DUKPT组索引号错"),
    PED_ERR_PARAM_PTR_NULL(-7019, "param ptr null error", "指针参数非法为空"),
    PED_ERR_LOCKED(-7020, "locked error", "PED已锁"),
    PED_ERROR(-7021, "ped error", "PED通用错误"),//	通用错误
    PED_ERR_NOMORE_BUF(-7022, "nomore buf error", " 没有空闲的缓冲"),
    PED_ERR_NEED_ADMIN(-7023, "need admin error", "需要取得高级权限"),
    PED_ERR_DUKPT_OVERFLOW(-7024, "dukpt overFlow error", "DUKPT已经溢出"),
    PED_ERR_KCV_CHECK_FAIL(-7025, "kcv check error", "KCV 校验失败"),
    PED_ERR_SRCKEY_TYPE(-7026, "srcKey type error", "源密钥类型错"),
    PED_ERR_UNSPT_CMD(-7027, "unsupport cmd error", "命令不支持"),
    PED_ERR_COMM(-7028, "communication error", "通讯错误"),
    PED_ERR_NO_UAPUK(-7029, "no uapuk error", "没有用户认证公钥"),
    PED_ERR_ADMIN(-7030, "admin error", "取系统敏感服务失败"),
    PED_ERR_DOWNLOAD_INACTIVE(-7031, "downLoad inactive error", " PED处于下载非激活状态"),
    PED_ERR_KCV_ODD_CHECK_FAIL(-7032, "kcv odd check fail error", " KCV 奇校验失败"),
    PED_ERR_PED_DATA_RW_FAIL(-7033, "ped data rw fail error", "读取PED数据失败"),
    PED_ERR_ICC_CMD(-7034, "icc cmd error", "卡操作错误(脱机明文、密文密码验证)"),
    PED_ERR_INPUT_CLEAR(-7035, "input clear error", " 用户按CLEAR键退出输入PIN"),
    PED_ERR_NO_FREE_FLASH(-7036, "no free flash error", "PED存储空间不足"),
    PED_ERR_DUKPT_NEED_INC_KSN(-7037, "dukpt need increase ksn", " DUKPT KSN需要先加1"),
    PED_ERR_KCV_MODE(-7038, "kcv mode error", " KCV MODE错误"),
    PED_ERR_DUKPT_NO_KCV(-7039, "dukpt no kcv error", " 无 KCV"),
    PED_ERR_PIN_BYPASS_BYFUNKEY(-7040, "Pass or Funkey to cancle pin input error", "按FN/ATM4键取消PIN输入"),
    PED_ERR_MAC(-7041, "mac error", " 数据MAC校验错"),
    PED_ERR_CRC(-7042, "crc error", " 数据CRC校验错"),
    PED_ERR_PINPAD_TYPE(-7043, "pinpad type error", " 密码键盘类型错"),
    PED_ERR_SRCKEY_NOT_EXSIT(-7044, "srcKey does not exist", "源密钥不存在"),
    PED_ERR_PARAM_LEN_ERROR(-7045, "param length  error", "指针参数长度错误"),

    /*sm2 error code*/
    SM2_RET_VERIFY_SIGN_FAIL(-7046, "SM2 signature verification failed", "SM2 验证签名失败"),
    /**
     * The SM2 codes carry the PED run on from -7046 to -7049.
     */
    SM2_KEY_WRITE_FAIL(-7047, "SM2 key write failure", "SM2 密钥写入失败"),
    SM2_KEY_GEN_MODE_FAIL(-7048, "SM2 key generation mode is wrong", "SM2 密钥生成模式错"),
    SM2_KEY_GEN_PRIKEY_LEN_ERR(-7049, "SM2 private key length is wrong", "SM2私钥长度错"),


    /**
     * Codes 42 to 45 are positive and fall outside both the device and PED ranges.
     */
    PED_ERR_ALG(42, "alg error", " 数据算法错"),
    PED_ERR_OPEN(43, "ped open error", " PED 打开失败"),
    PED_ERR_CLOSE(44, "ped close error", " PED 关闭失败"),
    PED_ERR_ALG_MISMATCH(45, "key alg mismatch error", " 密钥算法使用错误"),

    /**
     * TRSYS 接口
     */
    TRSYS_RET_BUF_TOO_SMALL(75, "TRSYS Buf too small", "TRSYS Buf太小"),
    /**
     * TRSYS codes run from 75 to 86 with no gaps.
     */
    TRSYS_RET_CERT_FORMAT_ERR(76, "TRSYS Cert format error", "TRSYS Cert 格式化错误"),
    TRSYS_RET_ERROR(77, "TRSYS common error", "TRSYS 通用错误"),
    TRSYS_RET_KCV_CHECK_FAIL(78, "TRSYS Kcv check Fail", "TRSYS Kcv 校验失败"),
    TRSYS_RET_KCV_MODE_ERR(79, "TRSYS Kcv mode error", "TRSYS Kcv 模式错误"),
    /**
     * Some English messages, as here, start with a space; getErrMsg returns the text exactly as
     * stored, spaces included.
     */
    TRSYS_RET_KEY_PRESENT(80, " TRSYS Key already exists", "TRSYS Key已经存在"),
    TRSYS_RET_NO_RSA_CERT(81, "TRSYS No rsa cert", "TRSYS 没有rsa证书"),
    TRSYS_RET_NO_RSA_KEY(82, " TRSYS No rsa key", "TRSYS 没有rsa秘钥"),
    TRSYS_RET_PARAM_INVALID(83, "TRSYS Invalid param", "TRSYS 参数非法"),
    TRSYS_RET_RSA_PADDING_ERROR(84, "TRSYS Rsa padding error", "TRSYS rsa padding 错误"),
    TRSYS_RET_TAMPERED(85, "TRSYS Ped Tampered", "TRSYS ped 篡改"),
    TRSYS_RET_VERIFY_KEY_FAIL(86, "TRSYS Verify key fail", "TRSYS 验证秘钥失败"),

    /*****计算PIN异常******/
    PED_ERR_NO_PIN_INPUT(87, "no pin input error", "未输入密码异常"),

    /**
     * Slot-allocation codes 88 to 93 follow PED_ERR_NO_PIN_INPUT at 87, so 75 through 93 form one
     * unbroken positive block.
     */
    PED_ERR_ALLOCATE_FIND(88, "ped slot allocate find error", "ped密钥隔离查找异常"),
    PED_ERR_ALLOCATE_PREALLOCATE(89, "preallocate error", "预分配索引失败"),
    PED_ERR_ALLOCATE_SETALLOCATED(90, "set allocated error", "分配索引失败"),
    PED_ERR_ALLOCATE_DEALLOCATE(91, "deallocate error", "释放索引出错"),
    PED_ERR_ALLOCATE_GET_SLOTALLOCATOR_LOCK(92, "get slot allocator lock error", "获取索引分配器锁失败"),
    PED_ERR_ALLOCATE_RELEASE_SLOTALLOCATOR_LOCK(93, "release slot allocator lock error", "释放索引分配器锁失败"),
    /**
     * Codes 1001 to 1005 cover key-write failures by kind of key; 1001 reports that the master key
     * takes no ciphertext write.
     */
    PED_ERR_MK_KEY_TYPE(1001, "The master key does not currently support ciphertext writing", "主密钥暂不支持密文写入"),
    PED_ERR_MK_KEY_WRITE_TYPE(1002, "master key write failed", "主密钥写入失败"),
    PED_ERR_WK_KEY_WRITE_TYPE(1003, "works key write failed", "工作密钥写入失败"),
    PED_ERR_TMS_KEY_WRITE_TYPE(1004, "tms key write failed", "TMS密钥写入失败"),
    PED_ERR_DES_KEY_WRITE_TYPE(1005, "des key write failed", "DES密钥写入失败");
    /**
     * The fields are public, so callers can read the code and both messages directly as well as
     * through the getters below.
     */
    public int errCodeFromBasement;

    public String errMsgCn;
    public String errMsgEn;

    EPedDevException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCodeFromBasement = errCodeFromBasement;
        this.errMsgCn = errMsgCn;
        this.errMsgEn = errMsgEn;
    }

    /**
     * Returns the code given to the constructor; for PED_ERR_NO_KEY that is -7001.
     */
    public int getErrCodeFromBasement() {
        return errCodeFromBasement;
    }

    /**
     * The language is picked on each call rather than stored, so the same constant can give
     * Chinese text in one call and English in the next if Utils.isZh changes its answer. For
     * PED_ERR_NO_KEY the two answers are 密钥不存在 and Key does not exist.
     */
    public String getErrMsg() {
        return Utils.isZh() ? errMsgCn : errMsgEn;
    }
}
