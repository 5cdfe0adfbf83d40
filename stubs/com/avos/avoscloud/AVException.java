// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

/** The error a callback receives when an operation fails. */
public class AVException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int OTHER_CAUSE = -1;
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AVException [" + code + "] " + getMessage();
    }
}
