/*
 * Unchecked exception storing its text in a public message field.
 */
package com.lanlerio.aqsh.exception;

public class ServerException extends RuntimeException {

    public String message;

    public ServerException(String message) {
        this.message = message;
    }

}
