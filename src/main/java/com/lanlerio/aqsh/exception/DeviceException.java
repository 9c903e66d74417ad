/*
 * Unchecked exception type declaring no fields or constructors of its own.
 */
package com.lanlerio.aqsh.exception;

public class DeviceException extends RuntimeException {
}
