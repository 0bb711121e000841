/*
 * A checked exception that carries an integer error code beside its message; the no-argument
 * constructor leaves the code at 0 and the message null.
 */
package com.renrolia.mobbsign.repackage;

public class SignatureException extends Exception {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
    public SignatureException() {
    }

    public SignatureException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }
}
