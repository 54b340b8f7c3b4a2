/*
 * Reads and writes string values in one private SharedPreferences file named at construction, and
 * can pass them through EncryptUtil. Writes go into one shared editor and reach storage only when
 * commit is called.
 */
package com.jw.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置管理类，使得设置可以直接保存下来
 */
public class PreferencesUtil {

	private Context mContext = null;
	private String mFileName = "";
	private SharedPreferences mPreferences = null;
	private SharedPreferences.Editor mEditor = null;

	/**
	 * When true, save encrypts and getValue decrypts. If either step throws, the exception is
	 * printed and the unchanged value is used.
	 */
	private Boolean encrypt = false;

	public PreferencesUtil(Context context, String name) {
		this.mContext = context;
		this.mFileName = name;

		mPreferences = mContext.getSharedPreferences(mFileName,
				Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	public void save(String key, String value) {
		try {
			if (this.encrypt) {
				value = EncryptUtil.Encrypt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEditor.putString(key, value);

	}

	public String getValue(String key) {
		String value;
		value = mPreferences.getString(key, "");
		try {
			if (this.encrypt) {
				value = EncryptUtil.Decrypt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean commit() {
		return mEditor.commit();
	}
}
