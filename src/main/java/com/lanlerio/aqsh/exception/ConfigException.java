/*
 * Unchecked exception type with no fields or custom constructors.
 */
package com.lanlerio.aqsh.exception;

public class ConfigException extends RuntimeException {
}
