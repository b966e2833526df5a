/*
 * Holds numeric codes grouped by kind of request: mode flags as int constants, and one enum per
 * command family whose constants carry their code in code and getCode. Codes restart within each
 * enum, so the same number names different commands in different families; for example, 0x0d is
 * SLE4428_RESET in CardCommand, SM3_CALC in CryptoCommand and GET_ATS in AtsCommand. A code has
 * meaning only together with its enum type.
 */
package com.talveza.uranuslite.impl;

public class Commands {
    /**
     * Apart from NONE and PROTECTED, each mode is a single bit, so modes can be combined with |
     * and tested with &.
     */
    public final static int MODE_NONE = 0;
    public final static int MODE_BASIC = 0x01;
    public final static int MODE_EXTENDED = 0x02;
    public final static int MODE_SECURE = 0x04;
    /**
     * Combines EXTENDED 0x02 with SECURE 0x04 to give 0x06, so (MODE_PROTECTED & MODE_SECURE) != 0
     * holds.
     */
    public final static int MODE_PROTECTED = MODE_EXTENDED | MODE_SECURE;
    public final static int MODE_FULL = 0x08;

    public enum KeyCommand {
        LISTEN_FOR_PIN_BLOCK(0x01),
        DOWNLOAD_PLAIN_KEY(0x02),
        DOWNLOAD_CIPHER_KEY(0x03),
        CHECK_KEY_STAT(0x04),
        DELETE_KEY(0x05),
        GET_KCV(0x06),
        FORMAT_KEY(0x07),
        OFFLINE_MODE_PARAM(0x08),
        LISTEN_FOR_PIN_BLOCK_OFFLINE(0x09),
        ;

        public int code;
        KeyCommand(int code){
            this.code = code;
        }
        public int getCode(){
            return this.code;
        }
    }

    /**
     * The codes run 0x01 to 0x19 in declaration order, so each code equals its ordinal plus one;
     * inserting a constant in the middle would shift that pattern.
     */
    public enum CryptoCommand {
        DES_CALC(0x01),
        AES_CALC(0x02),
        MAC_CALC(0x03),
        GENERATE_RSA_KEY(0x04),
        RSA_PUB_OPERATE(0x05),
        RSA_PRI_OPERATE(0x06),
        SHA1_CALC(0x07),
        SHA256_CALC(0x08),
        SHA512_CALC(0x09),
        GENERATE_SM2_KEY(0x0a),
        SM2_ENC(0x0b),
        SM2_DEC(0x0c),
        SM3_CALC(0x0d),
        SM4_CALC(0x0e),
        SM3_HASH_Z(0x0f),
        SM2_SIGN(0x10),
        SM2_VERIFY(0x11),
        SYM_KEY_CALC(0x12),
        RSA_RECOVERY_CALC(0x13),
        DATA_ENC_DEC(0x14),
        GET_RSA_PRIME(0x15),
        SM2_DEC_EX(0x16),
        UPDATE_SM2_KEY(0x17),
        GET_RANDOM(0x18),
        CALC_SEC_21(0x19),


        ;

        public int code;

        CryptoCommand(int code){
            this.code = code;
        }

        public int getCode(){
            return this.code;
        }
    }

    public enum SysCommand {
        TSN(0x01),
        SP_VERSION(0x02),
        SEC_LIB_VERSION(0x03),
        CSN(0x04),
        CERT_INFO(0x05),
        RTC_TIME(0x06),
        SET_CUSTOM_DATA(0x07),
        GET_CUSTOM_DATA(0x08),
        SWITCH_MODE(0x09),

        ;

        public int code;
        SysCommand(int code){
            this.code = code;
        }
        public int getCode(){
            return this.code;
        }

    }

    /**
     * The shared card commands take codes 0x01 to 0x04, SLE4442 takes 0x05 to 0x0b and SLE4428
     * takes 0x0c to 0x12, so new entries must avoid these ranges.
     */
    public enum CardCommand {
        POWER_ON(0x01),
        POWER_OFF(0x02),
        TRANSMIT(0x03),
        GET_CARD_STATUS(0x04),
        /* SLE4442 START */
        SLE4442_POWER_OFF(0x05),
        SLE4442_RESET(0x06),
        SLE4442_READ(0x07),
        SLE4442_WRITE(0x08),
        SLE4442_SURPLUS(0x09),
        SLE4442_VERIFY(0x0a),
        SLE4442_MODIFY_PWD(0x0b),
        /* SLE4442 END */
        /* SLE4428 START */
        SLE4428_POWER_OFF(0x0c),
        SLE4428_RESET(0x0d),
        SLE4428_READ(0x0e),
        SLE4428_WRITE(0x0f),
        SLE4428_SURPLUS(0x10),
        SLE4428_VERIFY(0x11),
        SLE4428_MODIFY_PWD(0x12),
        /* SLE4428 END */

        ;

        public int code;
        CardCommand(int code){
            this.code = code;
        }
        public int getCode(){
            return this.code;
        }
    }

    public enum AtsCommand {
        GET_ATS(0x0d)
        ;
        public final int code;
        AtsCommand(int code){
            this.code = code;
        }
        public int getCode(){
            return this.code;
        }
    }

    /**
     * The two codes are 0x01 and 0x04, with no entries in between.
     */
    public enum LrcCommand {
        CLEAR(0x01),
        SET_LRC(0x04)

        ;
        public final int code;
        LrcCommand(int code){
            this.code = code;
        }
        public int getCode(){
            return this.code;
        }
    }
}
