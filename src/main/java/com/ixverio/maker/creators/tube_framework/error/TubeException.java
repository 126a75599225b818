/*
 * An unchecked exception that keeps an integer error code and takes its message from messageFor.
 */
package com.ixverio.maker.creators.tube_framework.error;

public class TubeException extends RuntimeException {
    private int code;

    public TubeException(int errorCode) {
        super(messageFor(errorCode));
        this.code = errorCode;
    }

    /**
     * Codes 0 to 3 map to fixed messages, and any other code leaves the message null; for example,
     * code 7 gives a null message while code holds 7.
     */
    private static String messageFor(int code) {
        String msg = null;
        switch (code) {
            case 0:
                msg = "Invalid State";
                break;
            case 1:
                msg = "Invalid Value";
                break;
            case 2:
                msg = "Uninitialized";
                break;
            case 3:
                msg = "Invalid File";
                break;
            default:
        }
        return msg;
    }
}
