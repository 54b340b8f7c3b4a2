/*
 * An Application subclass that stores itself in a static instance during onCreate, installs the
 * global crash handler, opens the "iflyauthcenter" preferences file and holds the current user's
 * fields in memory. Each save method updates the field in memory, then writes and commits the same
 * value under its own key. The getters return only the in-memory copy. getInstance and every save
 * method need onCreate to have run first, since pre is created in init.
 */
package com.jw.webapp.utils;

import android.app.Application;

/**
 * 程序的入口
 *
 */
public class UIAplication extends Application {

	/**
	 * Returns null until onCreate has run.
	 */
	public static UIAplication getInstance() {
		return mInstance;
	}

	private static UIAplication mInstance = null;
	private static PreferencesUtil pre = null;
	private String fileName = "iflyauthcenter";
	// 用户相关信息
	private String userID = "";
	private String userAccount = "";
	private String userName = "";
	private String userNickName = "";
	private String userPhone = "";
	private String userImgUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		init();

	}

	private void init() {
		/* 全局异常处理 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// 用户信息的保存文件
		pre = new PreferencesUtil(getApplicationContext(), fileName);

		// The fields start from these fixed values on every launch. Nothing is read back from the
		// preferences file.
		userID = "13900000000";
		userAccount = "13900000000";
		userName = "13900000000";
		userPhone = "13900000000";
		userNickName = "13900000000";
		userImgUrl = "13900000000";
	}

	public String getUserID() {
		return userID;
	}

	public void saveUserID(String userID) {
		this.userID = userID;
		pre.save("USER_ID", userID);
		// Each field is committed on its own, so every save is a separate synchronous disk write.
		pre.commit();
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void saveUserAccount(String userAccount) {
		this.userAccount = userAccount;
		pre.save("USER_ACCOUNT", userAccount);
		pre.commit();
	}

	public String getUserName() {
		return userName;
	}

	public void saveUserName(String userName) {
		this.userName = userName;
		pre.save("USER_NAME", userName);
		pre.commit();
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void saveUserNickName(String userNickName) {
		this.userNickName = userNickName;
		pre.save("USER_NICKNAME", userNickName);
		pre.commit();
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void saveUserPhone(String userPhone) {
		this.userPhone = userPhone;
		pre.save("USER_PHONE", userPhone);
		pre.commit();
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void saveUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
		pre.save("USER_IMGURL", userImgUrl);
		pre.commit();
	}

}
