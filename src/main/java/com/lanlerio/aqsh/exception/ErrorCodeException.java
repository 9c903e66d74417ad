/*
 * Unchecked exception carrying a public int code and a public message. Each constructor sets at
 * most one of them, and the other keeps its default.
 */
package com.lanlerio.aqsh.exception;

public class ErrorCodeException extends RuntimeException {

    public int code;

    public String message;

    public ErrorCodeException() {
    }

    public ErrorCodeException(String message) {
        this.message = message;
    }

    public ErrorCodeException(int code) {
        this.code = code;
    }

}
