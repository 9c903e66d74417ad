package com.lanlerio.aqsh.ui.fun.usetimelimit.model;

/**
 * desc：设置使用限制app实体类
 */
public class UseTimeItem {

    String iconUrl;
    String appName;
    boolean checked;

    public String getPackageName() {
        return packageName;
    }

    /**
     * packageName is the key the adapter matches against the selected packages.
     */
    String packageName;

    /**
     * The argument order is appName, iconUrl, checked, packageName. The adapter's
     * filterSelected rewrites checked from the selection.
     */
    public UseTimeItem(String appName, String iconUrl, boolean checked, String packageName) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.checked = checked;
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
