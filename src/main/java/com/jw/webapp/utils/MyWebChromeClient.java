/*
 * A WebChromeClient with default behaviour that keeps the Context passed at construction.
 */
package com.jw.webapp.utils;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * js 的扩展
 *
 */
public class MyWebChromeClient extends WebChromeClient {
	private Context mContext; //Activity的Context

	public MyWebChromeClient(Context mContext) {
		super();
		this.mContext = mContext;
	}

}
