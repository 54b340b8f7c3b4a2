/*
 * Drives the QR scan screen end to end under Robolectric. A page's bridge call launches the scan
 * screen. Then synthetic NV21 preview frames are pushed into the screen's camera, through its
 * private mCamera field. The tests check that a blank frame does nothing, and that a frame showing
 * a code opens the QR page with the code, type, object id and, when requested, the GPS coordinates
 * in its URL.
 */
package com.jw.webapp;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jw.webapp.activity.MainActivity;
import com.jw.webapp.activity.ScanCodeActivity;
import com.jw.webapp.activity.WapWebActivity;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.utils.BindJSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

	/* A page asks for a scan through the bridge; the scan screen starts from the intent it sends. */
	private static ScanCodeActivity scan(String isNeedGps) {
		// The scan screen is built from the intent the bridge actually starts, so its extras (type
		// "device", object "42" and the GPS flag) come from the bridge's code.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		BindJSUtil bridge = (BindJSUtil) shadowOf((WebView) main.findViewById(R.id.main_webview))
				.getJavascriptInterface("android");
		bridge.OnJSSkipScanCodePage("device", "42", isNeedGps);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
	}

	/* A preview frame (NV21) that shows the given text as a QR code, or nothing when text is null. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes. For
		// example, 640x480 gives 460800 bytes, of which the first 307200 are luminance. Filling
		// every byte with 255 makes the frame white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// The code is drawn as a square whose side is the shorter preview edge, in the
			// top-left corner, row by row into the luminance plane. Dark modules are written as 0.
			int side = Math.min(size.width, size.height);
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	@Test
	public void readCodeOpensTheQrPage() throws Exception {
		ScanCodeActivity activity = scan("0");
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");

		// A blank frame decodes to nothing, so no page starts and the screen stays open.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame(camera, "EQ-001 A&B"));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WapWebActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra(WapWebActivity.KEY_URL);
		// This checks both the percent-encoding of the space and the ampersand, and that qrcode is
		// the first query parameter.
		assertTrue(url.startsWith(AuthCenterConsts.QrCodeUrl + "?qrcode=EQ-001%20A%26B&"));
		Uri uri = Uri.parse(url);
		assertEquals("device", uri.getQueryParameter("qrcodeType"));
		assertEquals("42", uri.getQueryParameter("objectId"));
		// With the flag "0" no location is added.
		assertNull(uri.getQueryParameter("longitude"));
		// A successful decode releases the camera and closes the scan screen.
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void locationIsSentWhenThePageNeedsIt() throws Exception {
		ScanCodeActivity activity = scan("1");
		// The fix must be set before the frame arrives, because the URL reads the last known
		// location at decode time.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.397);
		here.setLatitude(39.908);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame(camera, "EQ-002"));
		Uri uri = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra(WapWebActivity.KEY_URL));
		// String.valueOf turns 116.397 back into "116.397", so the coordinates compare as exact
		// strings.
		assertEquals("116.397", uri.getQueryParameter("longitude"));
		assertEquals("39.908", uri.getQueryParameter("latitude"));
	}
}
