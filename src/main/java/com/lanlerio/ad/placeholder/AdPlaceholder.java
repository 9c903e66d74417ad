/*
 * Declares a class with no fields or methods.
 */
package com.lanlerio.ad.placeholder;

public class AdPlaceholder {

}
