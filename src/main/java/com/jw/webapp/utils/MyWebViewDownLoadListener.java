/*
 * Hands every WebView download to the system: the URL becomes an ACTION_VIEW intent started from
 * the stored context. The user agent, content disposition, MIME type and length are ignored.
 */
package com.jw.webapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 页面下载：交给系统打开下载地址
 *
 */
public class MyWebViewDownLoadListener implements DownloadListener {
	private Context mContext;//Activity的Context

	public MyWebViewDownLoadListener(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mContext.startActivity(intent);
	}
}
