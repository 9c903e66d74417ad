/*
 * Unchecked exception that carries an int code, a message and an extra detail string, all in
 * public fields set by its one constructor.
 */
package com.lanlerio.aqsh.core.error;

public class ErrorDetailException extends RuntimeException {
    public int info;

    public String message;

    public String detail;

    public ErrorDetailException(int info, String message, String detail) {
        this.info = info;
        this.message = message;
        this.detail = detail;
    }
}
