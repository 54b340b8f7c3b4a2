/*
 * Hosts a WebView that loads the URL passed in the launching intent under KEY_URL, or the index
 * page when none is given, and lets the page upload an image from the camera or the gallery. When
 * the page asks for a file, the chrome client stores the page's callback and calls selectImage.
 * The older openFileChooser hooks store a single-Uri callback in mUploadMessage, and
 * onShowFileChooser stores an array callback in uploadMessage. selectImage shows a two-item dialog
 * that starts a camera or picker activity, and onActivityResult hands the resulting Uri, or null,
 * to whichever callback is stored and then clears it. cancelChooser answers with null instead when
 * storage is missing or the dialog is cancelled, and compressPath, imagePaths and cameraUri carry
 * state from the dialog through the launched activity to the result.
 */
package com.jw.webapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import com.jw.webapp.R;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.utils.BindJSUtil;
import com.jw.webapp.utils.FileUtils;
import com.jw.webapp.utils.MyWebViewClient;
import com.jw.webapp.utils.MyWebViewDownLoadListener;

import java.io.File;

public class WapWebActivity extends Activity {

	private static final String TAG = WapWebActivity.class.getSimpleName();
	/**
	 * Intent extra key read in onCreate; LeftMenuFragment.startWebActivity puts its URL under this
	 * key.
	 */
	public static final String KEY_URL = "FIND_URL";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from a picker result.
	 */
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	/**
	 * Static, so it is shared by all instances; onShowFileChooser sets it, and chosePic and
	 * onActivityResult read it.
	 */
	private static WebChromeClient.FileChooserParams fileChooserParams;

	private WebView mWebView;
	/**
	 * Pending callback from the legacy openFileChooser hooks; while it is non-null,
	 * openFileChooser ignores further requests.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser; each new request overwrites it.
	 */
	public ValueCallback<Uri[]> uploadMessage = null;
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int REQUEST_SELECT_FILE = 100;
	private Handler mHandler = new Handler();

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings({ "ShowToast", "JavascriptInterface", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_wap_web);

		try {
			String url = getIntent().getStringExtra(KEY_URL);
			//当启动此页面时未传入网址时，开启默认网址
			if (url == null || url.isEmpty()) {
				url = AuthCenterConsts.IndexUrl;
			}

			mWebView = (WebView) findViewById(R.id.app_wap_web);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true); // Javascript 开启 true
			webSettings.setSupportZoom(true); // 支持缩放
			webSettings.setGeolocationEnabled(true); // 启用地理定位

			webSettings.getDomStorageEnabled();
			webSettings.setDomStorageEnabled(false); // HTML5/DOM Local
			// Storage

			mWebView.addJavascriptInterface(new BindJSUtil(this, mWebView), "android");
			mWebView.setWebViewClient(new MyWebViewClient(this));

			mWebView.setWebChromeClient(new WebChromeClient() {
				// All three openFileChooser overloads end in the two-argument one, which does not
				// use acceptType or capture.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					openFileChooser(uploadMsg, "");
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType) {
					// Only the first pending request is kept; a second call while one is pending
					// returns without showing the dialog.
					if (mUploadMessage == null) {
						mUploadMessage = uploadMsg;
						selectImage();
					}
				}

				@TargetApi(Build.VERSION_CODES.KITKAT)
				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType, String capture) {
					openFileChooser(uploadMsg, acceptType);
				}

				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean onShowFileChooser(WebView webView,
						ValueCallback<Uri[]> filePathCallback,
						FileChooserParams fileChooserParams) {
					// Returning true tells the WebView the app will answer filePathCallback;
					// onActivityResult or cancelChooser calls it and then sets it to null.
					uploadMessage = filePathCallback;
					WapWebActivity.fileChooserParams = fileChooserParams;
					selectImage();
					return true;
				}
			});
			mWebView.setDownloadListener(new MyWebViewDownLoadListener(this));
			mWebView.loadUrl(url);
			Log.i(AuthCenterConsts.LOGAUTHOR, url);
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

	/*
	 * 重写手机返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and the activity finishes only when there is no
		// page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			// 如果点击的是回退键，并且WebVie能够回退
			mWebView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Returns true only when the external storage state is MEDIA_MOUNTED; otherwise it shows a
	 * toast and returns false.
	 */
	public final boolean checkSDcard() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Target of the compressed copy; the dialog click sets it to sample_wmp/temp/compress.jpg
	 * under the app's external files directory.
	 */
	private String compressPath = "";

	protected final void selectImage() {
		// Without storage, the pending callback is answered with null so the page can ask again.
		if (!checkSDcard()) {
			cancelChooser();
			return;
		}
		// Item 0 is the camera and item 1 the gallery, matching the switch below.
		String[] selectPicTypeStr = { "相机", "照片" };
		new AlertDialog.Builder(WapWebActivity.this)
				.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openCamera();
							break;
						case 1:
							chosePic();
							break;
						}
						// This runs after openCamera or chosePic has only started its activity;
						// the result arrives later, so the path is set before onActivityResult
						// uses it.
						compressPath = getExternalFilesDir(null).toString()
								+ "/sample_wmp/temp";
						new File(compressPath).mkdirs();
						compressPath += File.separator + "compress.jpg";

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelChooser();
					}
				}).show();
	}

	/**
	 * 未选择文件时回复网页，使其能再次选择
	 */
	private void cancelChooser() {
		// Both callbacks are checked because either request style may be pending.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}

	Uri cameraUri;
	String imagePaths;

	@SuppressLint("NewApi")
	private void openCamera() {
		// The current time in milliseconds gives each capture its own file name.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		imagePaths = getExternalFilesDir(null).toString() + "/sample_wmp/temp/"
				+ System.currentTimeMillis() + ".jpg";
		File vFile = new File(imagePaths);
		// Creates the temp directory when the file is absent, or deletes an existing file so the
		// camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// The page later receives this Uri of the full-size photo, not of the compressed copy.
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * If the camera wrote the file, it is added to the gallery and compressed to compressPath;
	 * otherwise cameraUri is cleared so the result holds no Uri.
	 */
	private void afterOpenCamera() {
		File f = new File(imagePaths);
		if (f.exists()) {
			addImageGallery(f);
			FileUtils.compressFile(f.getPath(), compressPath);
		} else {
			cameraUri = null;
		}
	}

	/**
	 * 添加到图库
	 */
	private void addImageGallery(File file) {
		// Inserts a MediaStore row that points at the file's absolute path with a JPEG MIME type.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@SuppressLint("NewApi")
	private void chosePic() {
		FileUtils.delFile(compressPath);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
		// The result comes back to onActivityResult with REQ_CHOOSE.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		if (fileChooserParams != null) {
			fileChooserParams.createIntent();
		}
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Maps the picked content Uri to a file path through the DATA column. Only names ending in
	 * all-lower or all-upper .png or .jpg pass, so "a.JPG" is accepted while "a.Jpg" and "a.jpeg"
	 * are not. An accepted file is compressed to compressPath and that copy's Uri is returned;
	 * anything else shows a toast and returns null.
	 */
	private Uri afterChosePic(Intent data) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Uri uri = data.getData();
		Cursor cursor = managedQuery(uri, proj, null, null, null);

		if (cursor == null) {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			return null;
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read.
			cursor.moveToFirst();
			String path = cursor.getString(column_index);

			if (path == null
					|| !(path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
						.show();
				return null;
			} else {
				File newFile = FileUtils.compressFile(path, compressPath);
				return Uri.fromFile(newFile);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// The legacy callback is served first; if both are set, only mUploadMessage is
			// answered in this call.
			if (mUploadMessage != null) {
				Uri result = null;
				// Success is judged by whether the photo file exists, not by resultCode.
				if (requestCode == REQ_CAMERA) {
					afterOpenCamera();
					result = cameraUri;
				} else if (requestCode == REQ_CHOOSE && intent != null) {
					result = afterChosePic(intent);

				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, intent);

			} else if (uploadMessage != null) {
				Uri[] results = new Uri[1];
				// Guarded because FileChooserParams and its parseResult need API level 21.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (requestCode == REQ_CAMERA) {
						afterOpenCamera();
						// With no photo, the answer comes from parseResult applied to resultCode
						// and a new intent from createIntent.
						if (cameraUri == null || "".equals(cameraUri)) {
							Intent result = fileChooserParams.createIntent();
							uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
									resultCode, result));
							uploadMessage = null;
						} else {
							results[0] = cameraUri;
							fileChooserParams.createIntent();
							uploadMessage.onReceiveValue(results);
							uploadMessage = null;
						}
					} else if (requestCode == REQ_CHOOSE) {
						uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
								resultCode, intent));
						uploadMessage = null;
					}
				}
			}
		} catch (Exception e) {
			// On any exception, the array callback is answered through parseResult and then
			// cleared.
			Intent result = fileChooserParams.createIntent();
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,
					result));
			uploadMessage = null;
		}
	}

}
