/*
 * Stand-in for the terminal platform SDK's device error: a negative code and a message.
 */
package com.cloudpos;

public class DeviceException extends Exception {
    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DeviceException[" + code + "]: " + getMessage();
    }
}
