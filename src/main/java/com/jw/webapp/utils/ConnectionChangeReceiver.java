/*
 * Keeps whether the device has a connected network in one static flag. The flag is refreshed on
 * each broadcast the receiver gets, or when checkNetState is called directly, and getIsNeting
 * reads the last result.
 */
package com.jw.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化接收模块
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Static, so the value is shared across the whole process and stays false until the first
	 * check.
	 */
	private static boolean isNeting = false;

	public static boolean getIsNeting() {
		return isNeting;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		checkNetState(context);
	}

	public static void checkNetState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State wifiState = null;
		NetworkInfo.State mobileState = null;
		// 设备可能没有对应的网络类型，此时返回 null
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null)
			wifiState = wifiInfo.getState();
		// Wi-Fi takes priority: mobile data is queried only when Wi-Fi is not connected. A null
		// state, where the network type is absent, counts as not connected.
		if (NetworkInfo.State.CONNECTED == wifiState) {
			isNeting = true;
		} else {
			isNeting = false;
			NetworkInfo mobileInfo = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null)
				mobileState = mobileInfo.getState();
			if (NetworkInfo.State.CONNECTED == mobileState)
				isNeting = true;
			else
				isNeting = false;
		}
	}
}
