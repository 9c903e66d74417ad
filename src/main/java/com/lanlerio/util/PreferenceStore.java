/*
 * Thin wrapper over a private SharedPreferences file, named "AQSH" by default. Readers catch any
 * exception, such as a stored value of another type, and return the default instead; doubles are
 * kept as strings. Writers use apply(), so changes are visible in memory at once and written to
 * disk in the background.
 */
package com.lanlerio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedpreferences存储
 * 
 */
public class PreferenceStore {
	private SharedPreferences prefs;

	public PreferenceStore(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 获取preference中存储间
	 */
	public static PreferenceStore getInstance(Context context) {
		// Creates a new wrapper on each call; Android returns the same underlying
		// SharedPreferences for the same name within a process, so wrappers see each other's
		// writes.
		return new PreferenceStore(context, "AQSH");
	}

	public static PreferenceStore getInstanceByName(Context context,String name) {
		return new PreferenceStore(context, name);
	}

	public boolean getBoolean(String key) {
		return getBooleanOr(key, false);
	}

	public boolean getBooleanOr(String key, boolean defValue) {
		boolean result;
		try {
			result = prefs.getBoolean(key, defValue);
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	public double getDoubleOr(String key, double defValue) {
		// Reads the string form written by putDouble; only the parse is guarded, and a string that
		// does not parse gives 0 rather than defValue.
		String ret = prefs.getString(key, String.valueOf(defValue));
		try {
			return Double.parseDouble(ret);
		} catch (Exception exx) {
			return 0d;
		}
	}

	public int getInt(String key) {
		return getIntOr(key, 0);
	}

	public int getIntOr(String key, int defValue) {
		int result;
		try {
			result = prefs.getInt(key, defValue);
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	public long getLong(String key) {
		return getLongOr(key, 0);
	}

	public long getLongOr(String key, long defValue) {
		long result;
		try {
			result = prefs.getLong(key, defValue);
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	public String getString(String key) {
		// A missing key yields "" rather than null.
		String result = getStringOr(key, "");
		return result;
	}

	public String getStringOr(String key, String defValue) {
		String result;
		try {
			result = prefs.getString(key, defValue);
		} catch (Exception e) {
			result = defValue;
		}
		return result;
	}

	public void putBoolean2(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putDouble(String key, double value) {
		// Stored through String.valueOf, whose text Double.parseDouble in getDoubleOr reads back
		// to the same value.
		prefs.edit().putString(key, String.valueOf(value)).apply();

	}

	public void putFloat2(String key, float value) {
		prefs.edit().putFloat(key, value).apply();
	}

	public void putInt2(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong2(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putString2(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

}
