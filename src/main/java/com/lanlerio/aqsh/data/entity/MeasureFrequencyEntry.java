/*
 * Holder of a tip string plus an isChoose int, which the constructor leaves at 0.
 */
package com.lanlerio.aqsh.data.entity;

public class MeasureFrequencyEntry {


    public String measureTip;
    public int isChoose;

    public MeasureFrequencyEntry(String measureTip) {
        this.measureTip = measureTip;
    }


}
