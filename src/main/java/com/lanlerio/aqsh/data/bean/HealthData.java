/*
 * Serializable health snapshot for one device and day: steps, calories (turnover), weight, a step
 * target and the gap to it; it carries data only and has no logic.
 */
package com.lanlerio.aqsh.data.bean;

import java.io.Serializable;

public class HealthData implements Serializable {
    public long id;
    public int step;// 实时步数
    public int turnover;// 卡路里
    public float weight;// 体重

    public int device_info_id;
    public String currentday;
    /**
     * 求设置的步数和当前的步数的差值
     */
    public int stepover;

    /**
     * Step goal; stepover is documented above as the gap between the goal and the current count.
     */
    public int targetstep;

    /**
     * Debug text; it lists every field except targetstep.
     */
    @Override
    public String toString() {
        return "HealthData [id=" + id + ", step=" + step + ", turnover="
                + turnover + ", weight=" + weight + ", device_info_id="
                + device_info_id + ", currentday=" + currentday + ", stepover="
                + stepover + "]";
    }

}
