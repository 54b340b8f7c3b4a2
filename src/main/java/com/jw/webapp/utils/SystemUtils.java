/*
 * Helpers that ask Android whether a permission is granted and whether the device reports a
 * camera.
 */
package com.jw.webapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

/**
 * 系统工具类
 */
public class SystemUtils {
	/* 检查运行权限 */
	public static boolean checkApkPermission(Context context,
			String permissionstr) {
		boolean isHasPermission = false;
		// 检查权限
		if (context.checkPermission(permissionstr, Binder.getCallingPid(),
				Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED) {
			isHasPermission = true;
		}
		System.out.println("devuser:" + permissionstr + "结果" + isHasPermission);
		return isHasPermission;

	}

	/* 检查设备是否有摄像头 */
	private boolean checkCameraHardWare(Context context) {
		if (context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}
}
