/*
 * Exercises the web screens under Robolectric. The tests cover the address each screen loads,
 * back-key handling, file choosing from the camera or the gallery, downloads, the progress dialog
 * and error toasts, and the JavaScript bridge on the main screen. A content provider registered
 * under the media store authority answers the gallery's path lookup, and external storage is
 * reported as mounted before each test.
 */
package com.jw.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jw.webapp.activity.MainActivity;
import com.jw.webapp.activity.WapWeb2Activity;
import com.jw.webapp.activity.WapWebActivity;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.utils.BindJSUtil;
import com.jw.webapp.utils.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * Starts WapWebActivity with the given address in the KEY_URL extra and takes it through
	 * setup.
	 */
	private static WapWebActivity openPage(String url) {
		Intent intent = new Intent().putExtra(WapWebActivity.KEY_URL, url);
		return Robolectric.buildActivity(WapWebActivity.class, intent).setup().get();
	}

	private static ShadowWebView webOf(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	@Test
	public void pageScreensOpenTheirAddress() {
		String page = AuthCenterConsts.WebRootUrlConfig + AuthCenterConsts.AboutUrl;
		assertEquals(page, webOf(openPage(page), R.id.app_wap_web).getLastLoadedUrl());
		// An empty address falls back to IndexUrl, and WapWeb2Activity started with no extras
		// loads IndexUrl as well.
		assertEquals(AuthCenterConsts.IndexUrl, webOf(openPage(""), R.id.app_wap_web).getLastLoadedUrl());
		Activity web2 = Robolectric.setupActivity(WapWeb2Activity.class);
		assertEquals(AuthCenterConsts.IndexUrl, webOf(web2, R.id.app_wap_web).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackInHistoryThenCloses() {
		WapWebActivity activity = openPage(AuthCenterConsts.IndexUrl);
		ShadowWebView web = webOf(activity, R.id.app_wap_web);
		// While the WebView can go back, the back key is consumed by one goBack and the screen
		// stays open. Once it cannot, the same key closes the screen.
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		web.setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		Activity web2 = Robolectric.setupActivity(WapWeb2Activity.class);
		// A key other than back does not close WapWeb2Activity.
		web2.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(web2.isFinishing());
		web2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web2.isFinishing());
	}

	/** Plays the phone's media store: it scans files and answers the gallery's query with one path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * This is static so a test can set the path before delivering the gallery result. It is
		 * shared by every test in this class.
		 */
		static String galleryPath;

		public boolean onCreate() { return true; }
		/**
		 * The cursor takes its columns from the caller's projection but always adds one value, so
		 * only a single-column query gets a row back.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { galleryPath });
			return cursor;
		}
		/**
		 * Every call is answered with the same content URI under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUpMediaStore() {
		// This runs before each test, so every file chooser finds the provider and mounted
		// storage.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * These parameters describe a single-file image request without capture, and createIntent
	 * returns a plain GET_CONTENT intent.
	 */
	private static final WebChromeClient.FileChooserParams PARAMS = new WebChromeClient.FileChooserParams() {
		public int getMode() { return MODE_OPEN; }
		public String[] getAcceptTypes() { return new String[] { "image/*" }; }
		public boolean isCaptureEnabled() { return false; }
		public CharSequence getTitle() { return null; }
		public String getFilenameHint() { return null; }
		public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
	};

	/* The page asks for a file: the dialog offers 相机/照片 and the item clicked starts its screen. */
	private static Intent chooseFile(WapWebActivity activity, ValueCallback<Uri[]> callback, int item) {
		WebView web = (WebView) activity.findViewById(R.id.app_wap_web);
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, PARAMS));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("相机", "照片"), Arrays.asList(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static void writeImage(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Writes a real 40x30 PNG so later decoding and compression have pixels to read.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void photoFromTheCameraReachesThePage() throws Exception {
		WapWebActivity activity = openPage(AuthCenterConsts.IndexUrl);
		Uri[][] received = new Uri[1][];
		// Choosing the camera starts ACTION_IMAGE_CAPTURE after creating exactly one file in
		// sample_wmp/temp under the app's external files dir.
		Intent camera = chooseFile(activity, value -> received[0] = value, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File[] taken = new File(activity.getExternalFilesDir(null), "sample_wmp/temp").listFiles();
		assertEquals(1, taken.length);
		writeImage(taken[0].getPath());

		// A RESULT_OK with no data must hand the page the file URI of the taken photo and write a
		// non-empty compress.jpg next to it.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[] { Uri.fromFile(taken[0]) }, received[0]);
		File compressed = new File(activity.getExternalFilesDir(null), "sample_wmp/temp/compress.jpg");
		assertTrue(compressed.length() > 0);
	}

	@Test
	public void galleryFileMustBePngOrJpg() throws Exception {
		WapWebActivity activity = openPage(AuthCenterConsts.IndexUrl);
		WebChromeClient chrome = webOf(activity, R.id.app_wap_web).getWebChromeClient();
		// openFileChooser is reached by reflection. It is the single-Uri callback form, not
		// onShowFileChooser.
		Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		openFileChooser.setAccessible(true);
		File gif = new File(activity.getFilesDir(), "picture.gif");
		writeImage(gif.getPath());
		// The slot starts as Uri.EMPTY, so a later null proves the callback was called with null
		// rather than never called.
		Uri[] received = { Uri.EMPTY };
		openFileChooser.invoke(chrome, (ValueCallback<Uri>) value -> received[0] = value);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;

		// The provider resolves the chosen content URI to a GIF path, which must be refused with a
		// toast and a null answer to the page.
		MediaStoreProvider.galleryPath = gif.getPath();
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		assertNull(received[0]);
		assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());

		received[0] = Uri.EMPTY;
		openFileChooser.invoke(chrome, (ValueCallback<Uri>) value -> received[0] = value);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A cancelled gallery pick also answers the page with null.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}

	@Test
	public void pickLeftWithoutAFileAnswersThePage() throws Exception {
		// The same checks run against both web screens.
		for (Activity activity : new Activity[] { openPage(AuthCenterConsts.IndexUrl), Robolectric.setupActivity(WapWeb2Activity.class) }) {
			WebView web = (WebView) activity.findViewById(R.id.app_wap_web);
			WebChromeClient chrome = shadowOf(web).getWebChromeClient();
			Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
			openFileChooser.setAccessible(true);
			Uri[] received = { Uri.EMPTY };
			openFileChooser.invoke(chrome, (ValueCallback<Uri>) value -> received[0] = value);
			// Cancelling the option dialog must answer the page with null. The looper is idled
			// first so any posted cancel handling runs.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(received[0]);

			// With storage unmounted, onShowFileChooser still returns true but answers the page
			// with null right away.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			Uri[][] files = { {} };
			assertTrue(chrome.onShowFileChooser(web, value -> files[0] = value, PARAMS));
			assertNull(files[0]);
			// Storage is mounted again so the next pass of the loop starts from the same state.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
	}

	@Test
	public void downloadIsHandedToTheSystem() {
		WapWebActivity activity = openPage(AuthCenterConsts.IndexUrl);
		String file = AuthCenterConsts.WebRootUrlConfig + "files/report.pdf";
		// The download listener must pass the file address unchanged to an ACTION_VIEW intent.
		webOf(activity, R.id.app_wap_web).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(file), started.getData());
	}

	@Test
	public void pageLoadShowsProgressAndNamesTheError() {
		WapWebActivity activity = openPage(AuthCenterConsts.IndexUrl);
		WebView web = (WebView) activity.findViewById(R.id.app_wap_web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The progress dialog shows when a page starts and hides when it finishes.
		client.onPageStarted(web, AuthCenterConsts.IndexUrl, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		client.onPageFinished(web, AuthCenterConsts.IndexUrl);
		assertFalse(dialog.isShowing());

		client.onPageStarted(web, AuthCenterConsts.IndexUrl, null);
		// An error also hides the dialog. While the network is up, the toast names a failed page
		// load.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", AuthCenterConsts.IndexUrl);
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.loadpage_failed), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// With both networks cleared, the refresh done inside onReceivedError finds no network, so
		// the toast switches to the network error.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", AuthCenterConsts.IndexUrl);
		assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bridgeOpensPagesClosesAndAnswers() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowWebView web = webOf(activity, R.id.main_webview);
		BindJSUtil bridge = (BindJSUtil) web.getJavascriptInterface("android");

		// A relative path gets WebRootUrlConfig in front of it, while a full address is passed
		// through unchanged.
		bridge.OnJSOpenWapActivity("views/store/stores.aspx");
		Intent relative = shadowOf(activity).getNextStartedActivity();
		assertEquals(WapWebActivity.class.getName(), relative.getComponent().getClassName());
		assertEquals(AuthCenterConsts.WebRootUrlConfig + "views/store/stores.aspx", relative.getStringExtra(WapWebActivity.KEY_URL));
		bridge.OnJSOpenWapActivity("https://example.com/page");
		assertEquals("https://example.com/page", shadowOf(activity).getNextStartedActivity().getStringExtra(WapWebActivity.KEY_URL));

		assertEquals(AuthCenterConsts.AppVersion, bridge.GetAppVersion());
		// onKeyBack hands the back key to the page by loading javascript:OnAndroidKeyBack(), and
		// OnJSBack closes the main screen.
		bridge.onKeyBack();
		assertEquals("javascript:OnAndroidKeyBack()", web.getLastLoadedUrl());
		bridge.OnJSBack();
		assertTrue(activity.isFinishing());
	}
}
