/*
 * Wraps the recommended app list.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.List;

public class AppStoreRecommendEntry {

    public List<AppInfoModel> app_con;
}
