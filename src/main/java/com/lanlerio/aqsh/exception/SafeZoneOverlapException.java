/*
 * Unchecked exception with a fixed message, so methods that throw it need not declare it.
 */
package com.lanlerio.aqsh.exception;

/**
 * Thrown when a safe zone being saved would overlap another zone of the same device.
 */
public class SafeZoneOverlapException extends RuntimeException {
    public SafeZoneOverlapException() {
        super("safe zone overlaps another zone");
    }
}
