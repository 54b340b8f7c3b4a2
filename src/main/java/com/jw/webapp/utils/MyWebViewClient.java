/*
 * Shows a progress dialog while a WebView page loads and hides it when the page finishes or fails.
 * On an error it refreshes the shared network state, then shows a page-load toast when the device
 * is connected or a network-error toast when it is not.
 */
package com.jw.webapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jw.webapp.R;

/**
 * 页面加载：加载时显示等待框，出错时提示
 *
 */
public class MyWebViewClient extends WebViewClient {
	private Context mContext;//Activity的Context
	private ProgressDialog mDialog;//等待浮动提示框

	public MyWebViewClient(Context context) {
		super();
		this.mContext = context;
		// One dialog per client is created up front and reused for every page load.
		this.mDialog = new ProgressDialog(context);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mDialog.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mDialog.dismiss();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mDialog.dismiss();
		// The network state is refreshed before the flag is read, so the toast reflects
		// connectivity at the moment of the error.
		ConnectionChangeReceiver.checkNetState(mContext);
		if (ConnectionChangeReceiver.getIsNeting()) {
			Toast.makeText(mContext, R.string.loadpage_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}
}
