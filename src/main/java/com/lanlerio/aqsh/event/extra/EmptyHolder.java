/*
 * Empty class with no fields or methods.
 */
package com.lanlerio.aqsh.event.extra;

public class EmptyHolder {
}
