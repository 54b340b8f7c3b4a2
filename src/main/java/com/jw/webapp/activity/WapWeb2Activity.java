/*
 * Shows the index page in a WebView and lets the page's file inputs upload a photo, either taken
 * with the camera or picked from the gallery. MyWebChromeClient receives each file request and
 * stores its callback: mUploadMessage for the older single-Uri openFileChooser path, or
 * uploadMessage plus fileChooserParams for onShowFileChooser. selectImage then offers camera or
 * gallery, each starting an activity for result. onActivityResult turns that result into a Uri,
 * answers whichever callback is set and clears it. Cancelling the dialog, or having no mounted
 * external storage, answers the stored callback with null.
 */
package com.jw.webapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jw.webapp.BuildConfig;
import com.jw.webapp.R;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.utils.BindJSUtil;
import com.jw.webapp.utils.FileUtils;
import com.jw.webapp.utils.MyWebViewClient;
import com.jw.webapp.utils.MyWebViewDownLoadListener;

import java.io.File;

@SuppressLint("NewApi")
public class WapWeb2Activity extends Activity {

	public static final String KEY_URL = "FIND_URL";
	private static final String TAG = WapWebActivity.class.getSimpleName();

	private WebView mWebView;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "ShowToast",
			"NewApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frag_wap_web);
		// Any exception during setup finishes the activity instead of leaving a half-configured
		// page on screen.
		try {
			String url = AuthCenterConsts.IndexUrl;

			mWebView = (WebView) findViewById(R.id.app_wap_web);
			if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				/**
				 * api>=19时，可以使用Web Contents Debugging
				 * 功能，可以使用chrome内核调试内嵌的网页，要在Application下或Activity下使用
				 */

				WebView.setWebContentsDebuggingEnabled(true);

			}
			WebSettings webSettings = mWebView.getSettings();

			// 设置WebView的属性, 运行执行js脚本
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.getDomStorageEnabled();
			webSettings.setDomStorageEnabled(true);
			// 开启DOM storage API 功能

			// 添加js交互接口类，并起别名 android
			mWebView.addJavascriptInterface(new BindJSUtil(
					WapWeb2Activity.this, mWebView), "android");

			// 设置WebViewClient类
			mWebView.setWebViewClient(new MyWebViewClient(WapWeb2Activity.this));
			// This chrome client receives the page's file-input requests and routes them to
			// selectImage.
			mWebView.setWebChromeClient(new MyWebChromeClient());
			// 增加下载监听
			mWebView.setDownloadListener(new MyWebViewDownLoadListener(
					WapWeb2Activity.this));

			// 加载需要显示的url
			mWebView.loadUrl(url);

			Log.i("wapweb:", url);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	// 使页面能够返回
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back first steps through the WebView's history; only when no history is left does it
		// finish the activity. Returning false for other keys leaves them to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Handles both file-chooser entry points: the openFileChooser overloads called by older
	 * WebView versions, and onShowFileChooser from Lollipop on.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// A new legacy request starts the chooser only when none is pending; a request
			// arriving while one is open is dropped.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				selectImage();

			}

		}

		/**
		 * The shorter and longer overloads both funnel into the two-argument version; the accept
		 * type and capture hint are not acted on.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		};

		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returning true tells the WebView the app owns the callback and will answer it later,
			// in onActivityResult or cancelChooser.
			uploadMessage = filePathCallback;
			WapWeb2Activity.fileChooserParams = fileChooserParams;
			selectImage();
			return true;
		}
	}

	/**
	 * 检查是否存在SD卡
	 * 
	 * @return
	 */
	public final boolean checkSDcard() {
		boolean flag = false;
		// Only MEDIA_MOUNTED counts as available; any other state shows a toast asking for a
		// storage card and returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * 图片提示框
	 */
	protected final void selectImage() {
		if (checkSDcard()) {
			final String[] selectPicTypeStr = { "相机", "照片" };
			new AlertDialog.Builder(this)
					.setItems(selectPicTypeStr,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									// 相机拍摄
									case 0:
										openCamera();
										break;
									// 手机相册
									case 1:
										chosePic();
										break;
									default:
										break;
									}
									// After either choice the compress target becomes
									// temp/compress.jpg under the app's external files folder,
									// with the folder created first. This runs after the camera or
									// gallery activity is started but before its result arrives,
									// so the path is ready for afterOpenCamera and afterChosePic.
									compressPath = getExternalFilesDir(null)
											.toString() + "/fuiou_wmp/temp";
									new File(compressPath).mkdirs();
									compressPath += File.separator
											+ "compress.jpg";
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								// Dismissing the dialog without a choice answers the page with
								// null.
								public void onCancel(DialogInterface dialog) {
									cancelChooser();
								}
							}).show();
		} else {
			cancelChooser();
		}
	}

	/**
	 * 未选择文件时回复网页，使其能再次选择
	 */
	private void cancelChooser() {
		// Each pending callback, legacy or Lollipop, is answered with null and then cleared, so
		// neither is answered twice.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}

	/**
	 * These request codes tell camera and gallery results apart in onActivityResult.
	 */
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	/**
	 * imagePaths holds the camera output file; compressPath holds the compressed copy shared by
	 * both sources.
	 */
	String imagePaths, compressPath = "";

	/**
	 * 打开照相机
	 */
	@SuppressLint("NewApi")
	private void openCamera() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamped name gives each shot its own file, e.g. a capture at 1700000000000 ms
		// writes .../temp/1700000000000.jpg.
		imagePaths = getExternalFilesDir(null).toString()
				+ "/fuiou_wmp/temp/"
				+ System.currentTimeMillis() + ".jpg";
		// 此处这句intent的值设置关系到后面的onActivityResult中会进入那个分支，即关系到data是否为null，如果此处指定，则后来的data为null
		File vFile = new File(imagePaths);
		// A new path needs its parent folders created; a file already at that name is deleted so
		// the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// cameraUri is set before the camera runs and is later handed to the page unless
		// afterOpenCamera finds no file.
		cameraUri = Uri.fromFile(vFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(cameraIntent, REQ_CAMERA);
	}

	Uri cameraUri;

	private void afterOpenCamera() {

		File f = new File(imagePaths);

		// The file exists only if the camera saved a photo; otherwise cameraUri is cleared so the
		// page receives no image.
		if (f.exists()) {
			// The photo is registered in the gallery and a compressed copy written to
			// compressPath, while the Uri sent back still points at the original file.
			addImageGallery(f); // 图库添加此图片
			FileUtils.compressFile(f.getPath(), compressPath);
		} else {
			cameraUri = null;
		}
	}

	private void addImageGallery(File file) {
		// Inserts a media row pointing at the existing file path with JPEG type so gallery apps
		// list it.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 选择图片
	 */
	@SuppressLint("NewApi")
	private void chosePic() {
		FileUtils.delFile(compressPath);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		intent.setType(IMAGE_UNSPECIFIED);
		Intent wrapperIntent = Intent.createChooser(intent, null);
		if (fileChooserParams != null) {
			fileChooserParams.createIntent();
		}
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * 选择图片后操作
	 * 
	 * @param data
	 * @return
	 */
	private Uri afterChosePic(Intent data) {
		Uri uri = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// The picked Uri is queried for its file path column; a null cursor is treated as an
		// unsupported image.
		Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		if (cursor == null) {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		// Only names ending in .png, .PNG, .jpg or .JPG pass, e.g. photo.JPG is accepted while
		// photo.jpeg or photo.Jpg gets a toast and null.
		if (path != null
				&& (path.endsWith(".png") || path.endsWith(".PNG")
						|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
			// The upload Uri points at the compressed copy at compressPath, not at the picked
			// file.
			File newFile = FileUtils.compressFile(path, compressPath);
			uri = Uri.fromFile(newFile);
		} else {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			return null;
		}
		return uri;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// A pending legacy callback is handled first; it gets one Uri, or null when the result
			// is neither a camera shot nor a gallery pick with data.
			if (null != mUploadMessage) {
				Uri rst = null;
				boolean isTakePhoto = requestCode == REQ_CAMERA;

				if (isTakePhoto) { // 相机
					afterOpenCamera();
					// data为null
					rst = cameraUri;
				} else if (requestCode == REQ_CHOOSE && intent != null) {
					rst = afterChosePic(intent);
				}
				// The legacy callback is answered even with null, then cleared.
				mUploadMessage.onReceiveValue(rst);
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, intent);
			} else {
				// Lollipop path: returns silently when no request is pending, and on older SDK
				// levels sends nothing.
				if (null == uploadMessage)
					return;
				Uri[] results = new Uri[1];
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					boolean isTakePhoto = requestCode == REQ_CAMERA;
					if (isTakePhoto) { // 相机
						afterOpenCamera();
						// data为null
						if (cameraUri != null && !"".equals(cameraUri)) {
							// A saved photo is sent as the single result.
							results[0] = cameraUri;
							fileChooserParams.createIntent();
							uploadMessage.onReceiveValue(results);
							uploadMessage = null;
						} else {
							// Without a photo, parseResult is applied to a fresh intent from the
							// params together with resultCode; for a cancelled result it gives
							// null.
							Intent contentIntent = fileChooserParams
									.createIntent();
							uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
									.parseResult(resultCode, contentIntent));
							uploadMessage = null;
						}
					} else if (requestCode == REQ_CHOOSE) {
						// Gallery picks go through parseResult on the returned intent, bypassing
						// afterChosePic, so no compression or type check happens on this path.
						uploadMessage
								.onReceiveValue(WebChromeClient.FileChooserParams
										.parseResult(resultCode, intent));
						uploadMessage = null;
					}
				}
			}

		} catch (Exception e) {

			// Any failure above is answered through the Lollipop callback, using parseResult on a
			// fresh intent from the params.
			Intent contentIntent = fileChooserParams.createIntent();
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
					.parseResult(resultCode, contentIntent));
			uploadMessage = null;
		}
	}

	/**
	 * Legacy single-Uri callback, set by openFileChooser and cleared once answered.
	 */
	ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;
	public ValueCallback<Uri[]> uploadMessage = null;
	private Handler mHandler = new Handler();

	/**
	 * Static, so it is shared by every instance of this activity and kept after any one of them is
	 * gone.
	 */
	private static WebChromeClient.FileChooserParams fileChooserParams;
	public static final int REQUEST_SELECT_FILE = 100;
}
