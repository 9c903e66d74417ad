/*
 * Unchecked exception type with nothing added to RuntimeException.
 */
package com.lanlerio.aqsh.exception;

public class TokenException extends RuntimeException {
}
