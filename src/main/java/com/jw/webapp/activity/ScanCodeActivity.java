/*
 * Scans QR codes from the camera preview and opens the matching web page. onResume opens the
 * camera and registers the activity for preview frames and surface events, and surfaceCreated
 * attaches the preview and starts it. Each frame goes to onPreviewFrame, which tries a QR decode.
 * On success it releases the camera and calls openQrCodePage, which builds the page URL from the
 * code, the launching intent's extras and, when asked, the last GPS fix, then starts
 * WapWebActivity and finishes. mCamera is shared by the lifecycle and the callbacks, and it is
 * null whenever the camera is released.
 */
package com.jw.webapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jw.webapp.R;
import com.jw.webapp.consts.AuthCenterConsts;
import com.lanretor.zxing.camera.CameraConfig;

import java.io.IOException;

/**
 * 扫一扫：识别二维码后打开二维码操作页面
 *
 */
@SuppressWarnings("deprecation")
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView mPreviewView;
	private Camera mCamera;
	/**
	 * One reader serves every frame; onPreviewFrame resets it after each attempt so no state
	 * carries into the next frame.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If the camera cannot be opened, the user gets a toast and the screen closes. The
			// return skips adding the surface callback, so surfaceCreated never runs without a
			// camera.
			mCamera = Camera.open(CameraConfig.cameraId);
			mCamera.setDisplayOrientation(CameraConfig.orientation);
			mCamera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			Log.e(AuthCenterConsts.LOGAUTHOR, "open camera failed", e);
			Toast.makeText(this, R.string.scancode_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The surface callback is added only after the camera is open, so surfaceCreated finds
		// mCamera set.
		mPreviewView.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	/**
	 * The null check makes this safe to call twice, once after a decode and again from onPause.
	 * The surface callback and preview callback are removed before stopPreview and release, so no
	 * further frame or surface event reaches a released camera.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mPreviewView.getHolder().removeCallback(this);
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			// The failure is only logged; the screen stays open without a preview.
			Log.e(AuthCenterConsts.LOGAUTHOR, "camera preview failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read on every frame, and the luminance source covers the whole frame
		// with no crop and no horizontal flip.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			// decode throws ReaderException when the frame holds no readable code. On success the
			// camera is released first, which clears the preview callback, so no later frame
			// triggers a second page.
			String code = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			releaseCamera();
			openQrCodePage(code);
		} catch (ReaderException e) {
			// 未识别到二维码，继续扫描下一帧
		} finally {
			// This runs in finally, so the reader is reset whether the decode failed or succeeded.
			mReader.reset();
		}
	}

	/* 打开二维码操作页面 */
	private void openQrCodePage(String code) {
		Intent data = getIntent();
		// appendQueryParameter percent-encodes each value. For example, the code "EQ-001 A&B"
		// becomes qrcode=EQ-001%20A%26B, followed by qrcodeType and objectId in that order.
		Uri.Builder url = Uri.parse(AuthCenterConsts.QrCodeUrl).buildUpon()
				.appendQueryParameter("qrcode", code)
				.appendQueryParameter("qrcodeType", data.getStringExtra("qrcodeType"))
				.appendQueryParameter("objectId", data.getStringExtra("objectId"));
		String isNeedGps = data.getStringExtra("isNeedGps");
		// Only the exact strings "1" or "true" add a location; "0", "TRUE", or a missing extra
		// skip it.
		if ("1".equals(isNeedGps) || "true".equals(isNeedGps)) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// This uses the last known GPS fix and does not request a new one. When there is none,
			// longitude and latitude are left out of the URL.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				url.appendQueryParameter("longitude", String.valueOf(location.getLongitude()))
						.appendQueryParameter("latitude", String.valueOf(location.getLatitude()));
			}
		}
		Intent intent = new Intent(this, WapWebActivity.class);
		intent.putExtra(WapWebActivity.KEY_URL, url.build().toString());
		startActivity(intent);
		// The scan screen finishes after starting the page, so it does not stay in the back stack.
		finish();
	}
}
