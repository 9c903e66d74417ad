/*
 * Unchecked exception that carries an int code and a message in public, mutable fields.
 */
package com.lanlerio.aqsh.core.error;

public class ErrorCodeException extends RuntimeException {
    public int info;

    public String message;

    public ErrorCodeException(int info, String message) {
        this.info = info;
        this.message = message;
    }
}
