package com.lanretor.zxing.camera;

/**
 * 当前相机的配置信息
 *
 */

public class CameraConfig {
	// 相机方向
	public static int orientation = 0;
	// 前后摄像头
	public static int cameraId = 0;
}
