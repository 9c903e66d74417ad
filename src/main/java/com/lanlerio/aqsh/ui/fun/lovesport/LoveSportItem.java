/*
 * Holds a label paired with its count as a plain value.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

public class LoveSportItem {

    public String label;
    public int count;

    public LoveSportItem(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
