/*
 * Declares an empty class with no fields or methods.
 */
package com.lanlerio.common.tabLayout.entity;

public class TabEntityBase {
}
