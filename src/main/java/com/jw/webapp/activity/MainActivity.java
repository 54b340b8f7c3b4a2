/*
 * Shows the app's start page in a WebView with JavaScript, DOM storage, geolocation and local file
 * access turned on, and adds a sliding side menu. onCreate sets the layout first so initWebView
 * can find the WebView in it, then attaches the menu.
 */
package com.jw.webapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jw.webapp.BuildConfig;
import com.jw.webapp.R;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.utils.BindJSUtil;
import com.jw.webapp.utils.MyWebViewClient;

public class MainActivity extends Activity {
	WebView mWebView;
	private ImageButton menuButton;
	private ImageButton scanButton;
	private SlidingMenu mSlidingMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initWebView();
		// Attaching with SLIDING_CONTENT makes the content view, not the whole window, slide aside
		// to reveal the left menu layout.
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.view_slidingmenu_left);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {

		mWebView = (WebView) findViewById(R.id.main_webview);
		if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);// 调试webview
		}
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);// 允许加载本地html文件
		webSettings.setJavaScriptEnabled(true);// 设置JS可用
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		 webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(true);// 定位打开
		webSettings.setDomStorageEnabled(true);// 允许JavaScript操作本地存储

		// Page scripts reach the BindJSUtil object under the global name android; it is given this
		// activity and the WebView it is bound to.
		mWebView.addJavascriptInterface(new BindJSUtil(MainActivity.this, mWebView), "android");
		mWebView.loadUrl(AuthCenterConsts.IndexUrl);
		mWebView.setWebViewClient(new MyWebViewClient(MainActivity.this));

	}

}
