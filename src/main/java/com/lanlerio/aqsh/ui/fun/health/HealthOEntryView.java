/*
 * Health-data page that also receives one HealthOEntry alert and a timeline list, with a refresh
 * flag.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.HealthOEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface HealthOEntryView extends ActivityOpener, HealthDataView2 {

    void showOEntries(HealthOEntry alert, List<HealthOEntry> timelines, boolean refresh);
}
