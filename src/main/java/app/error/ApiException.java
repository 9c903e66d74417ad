/*
 * Unchecked exception carrying a server's error text in the public message field.
 */
package app.error;

/**
 * 服务器返回的错误信息
 */
public class ApiException extends RuntimeException {

    public String message;
}
