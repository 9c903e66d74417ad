/*
 * Operations a page can request on correction entries: add, delete and update, each addressed by
 * device did.
 */
package com.lanlerio.aqsh.correct.view;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.Date;

/**
 * 矫正信息操作
 */
public interface CorrectAddView extends PageLifecycle {
    void addCorrectEntry(String did, String day, int type, int status, double confirmLat, double confirmLng, String address, Date confirmTime);

    void deleteCorrectEntry(int id, String did, long time);

    /**
     * An update names the existing entry by correctId instead of passing a confirmation time.
     */
    void updateCorrectEntry(String did, String day, int type, int status, double confirmLat, double confirmLng, String address, int correctId);

}
