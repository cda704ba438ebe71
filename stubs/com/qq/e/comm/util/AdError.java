// Stand-in for the GDT ad SDK's error value (code and message); also holds the SDK's one static
// failure switch: while failCode != 0 every GDT load fails with these values.
package com.qq.e.comm.util;

public class AdError {
    /** Set by tests only: non-zero makes every GDT load answer with this code and failMessage. */
    public static int failCode;
    public static String failMessage;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
