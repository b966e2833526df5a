/*
 * Maps status codes from several sources to severity levels 1 to 4 in a single switch, with named
 * constants for the negative error codes.
 */
package com.talveza.uranuslite.impl;

public class StatusMapper {

    /*
     错误码
     */
    public static final int SUCCESS = 0;
    /**
     * Only -4001, -4002 and -4005 among these constants have a level; the rest reach the default
     * branch and come back unchanged.
     */
    public static final int ERROR_CODE_4001 = -4001;
    public static final int ERROR_CODE_4002 = -4002;
    public static final int ERROR_CODE_4003 = -4003;
    public static final int ERROR_CODE_4004 = -4004;
    public static final int ERROR_CODE_4005 = -4005;
    public static final int ERROR_CODE_4006 = -4006;
    public static final int ERROR_CODE_4007 = -4007;
    public static final int ERROR_CODE_4008 = -4008;
    public static final int ERROR_CODE_4009 = -4009;
    public static final int ERROR_CODE_4010 = -4010;
    public static final int ERROR_CODE_4011 = -4011;
    public static final int ERROR_CODE_4012 = -4012;

    // 将状态码映射为1~4的等级，未知状态码原样返回
    public static int toErrorLevel(int status) {
        // Each code from 129 to 132 gets the same level as the code 128 lower, so 130 and 2 both
        // give 2. Unmatched input is returned as is, so -4003 yields -4003.
        switch (status) {
            case -7005:
            case ERROR_CODE_4005:
                return 4;
            case -7002:
                return 3;
            case -7001:
                return 2;
            case ERROR_CODE_4002:
                return 3;
            case ERROR_CODE_4001:
                return 2;
            case SUCCESS:
            case 1:
            case 129:
                return 1;
            case 2:
            case 130:
                return 2;
            case 3:
            case 131:
                return 3;
            case 4:
            case 132:
                return 4;
            default:
                return status;
        }
    }
}
