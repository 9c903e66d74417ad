/*
 * Process-wide wrapper around a PreferenceStore that reads and writes app settings under fixed
 * keys. The single instance comes from a lazily loaded holder class, and every getter and setter
 * goes through getPrefs, which attaches the store from the application instance if init was never
 * called.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.util.PreferenceStore;

public class AppSettings {
	private PreferenceStore prefs;

	private PreferenceStore getPrefs() {
		if (this.prefs == null) {
			this.init(AQSHApplication.getInstance());
		}
		return this.prefs;
	}

	/**
	 * The holder class loads on the first getInstance call, so the instance is created lazily and
	 * once, with JVM class initialisation covering concurrent first calls.
	 */
	private static class SingletonHolder {
		private static AppSettings instance = new AppSettings();
	}

	public static AppSettings getInstance() {
		return AppSettings.SingletonHolder.instance;
	}

	public int getMapKeyType() {
		return getPrefs().getIntOr("MAP_KEY_TYPE", 0);
	}

	public boolean hasApn() {
		boolean hasApn = getPrefs().getBoolean("apn");
		return hasApn;
	}

	public boolean isExtraFunctionEnabled() {
		// True only when the stored int is exactly 1; a missing key reads as 0.
		return getPrefs().getIntOr("wzjzszgn", 0) == 1;
	}

	public double[] getLastLocation() {
		// -2000 is outside any valid latitude or longitude, so it marks that no location was
		// saved.
		double latitude = getPrefs().getDoubleOr("LastLatitude", -2000.0);
		double longitude = getPrefs().getDoubleOr("LastLongitude", -2000.0);
		return new double[]{latitude, longitude};
	}

	public String getSoftToken() {
		// Returns the combined string written by saveSoftToken, not the bare token.
		String softToken = getPrefs().getString("softToken");
		return softToken;
	}

	public String getDateFormat() {
		return getPrefs().getStringOr("DATE_FORMAT", "");
	}

	public String getLanguage() {
		return getPrefs().getStringOr("LANGUAGE", "en");
	}

	public String getBaseUrl() {
		return getPrefs().getStringOr("BASE_URL", "https://asia.api.example:8093");
	}

	/**
	 * Only the first store is kept; later calls with another context change nothing.
	 */
	public void init(Context context) {
		if (this.prefs == null) {
			this.prefs = PreferenceStore.getInstance(context);
		}
	}

	public void setDateFormat(String dateFormat) {
		getPrefs().putString2("DATE_FORMAT", dateFormat);
	}

	public void setClickMember(boolean isClicked) {
		getPrefs().putBoolean2("IS_CLICK_MEMBER", isClicked);
	}

	public void setLanguage(String language) {
		String key = "LANGUAGE";
		getPrefs().putString2(key, language);
	}

	public void setLastLoginTime(long timestamp) {
		String key = "LAST_LOGIN_TIME";
		getPrefs().putLong2(key, timestamp);
	}

	public void saveSoftToken(Context context, String token) {
		String userId = "YOUR_PUSH_APP_ID";
		String deviceFingerprint = DeviceUtils.buildDeviceFingerprint(context, userId, token);
		String combinedToken = deviceFingerprint + "=%=" + userId + "=%=" + token;
		getPrefs().putString2("softToken", combinedToken);
	}

	public void setBaseUrl(String url) {
		getPrefs().putString2("BASE_URL", url);
	}

	public void setLastLocation(double latitude, double longitude) {
		getPrefs().putDouble("LastLatitude", latitude);
		getPrefs().putDouble("LastLongitude", longitude);
	}

	public void setMapKeyType(int keyType) {
		getPrefs().putInt2("MAP_KEY_TYPE", keyType);
	}
}
