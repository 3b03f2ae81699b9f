// Stand-in for ML Kit's com.google.mlkit.common.MlKitException: an error with its ML Kit code.
package com.google.mlkit.common;

/**
 * Unlike ML Kit's class, this stub lacks error codes such as CANCELLED and ABORTED.
 */
public class MlKitException extends Exception {
    public static final int UNKNOWN = 2;
    public static final int INVALID_ARGUMENT = 3;
    public static final int NOT_FOUND = 5;
    public static final int FAILED_PRECONDITION = 9;
    public static final int INTERNAL = 13;
    public static final int UNAVAILABLE = 14;
    public static final int NETWORK_ISSUE = 17;

    private final int code;

    public MlKitException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() { return code; }
}
