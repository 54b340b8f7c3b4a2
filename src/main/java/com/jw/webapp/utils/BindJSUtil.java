/*
 * Bridges a WebView page and native Android: methods marked JavascriptInterface can be called from
 * page script, and onKeyBack calls back into the page. The login call stores the user fields
 * through the UIAplication singleton, then sends a broadcast so other screens can react. The other
 * calls finish the hosting Activity, report the app version, or start the scan or web screen with
 * Intent extras. Both fields are set once in the constructor and are shared by every call.
 */
package com.jw.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jw.webapp.activity.ScanCodeActivity;
import com.jw.webapp.activity.WapWebActivity;
import com.jw.webapp.consts.AuthCenterConsts;

/**
 * 原生交互动作
 *
 */
public class BindJSUtil {

	/**
	 * OnJSBack casts this to Activity, so that call needs an Activity here.
	 */
	private Context mContext;//Activity的Context
	private WebView mWebView;//页面的WebView

	public BindJSUtil(Context context,WebView mWebView) {
		super();
		this.mContext = context;
		this.mWebView=mWebView;
	}

	/* 登录：保存用户数据，并广播登录状态 */
	@JavascriptInterface
	public void OnJSLogin(String userIID,String account,String nickName,String userName,String userImgUrl)
	{
		UIAplication.getInstance().saveUserNickName(nickName);
		UIAplication.getInstance().saveUserID(userIID);
		UIAplication.getInstance().saveUserAccount(account);
		UIAplication.getInstance().saveUserName(userName);

		if(nickName != null && (!nickName.equals("")))
		{
			//todo 登录成功操作 通知其他界面，用户已经登录成功并享受相关资源
		}
		
		//通知用户相关界面状态改变
		Intent intent = new Intent();
		// The action string and the "type" and "data" keys are the contract that any receiver of
		// this broadcast must match.
		intent.putExtra("data", nickName);
		intent.putExtra("type", "login");
		intent.setAction("com.iflytek.action.broadcast");
		mContext.sendBroadcast(intent);
	}

	/* 关闭当前界面 */
	@JavascriptInterface
	public void OnJSBack()
	{
		((Activity) mContext).finish();
	}

	/* 获取APP版本 */
	@JavascriptInterface
	public String GetAppVersion()
	{
		return AuthCenterConsts.AppVersion;
	}

	/* 返回键处理：通知页面 */
	public void onKeyBack() {
		// Runs the page's global OnAndroidKeyBack function. The format string has no arguments, so
		// it passes through unchanged.
		mWebView.loadUrl(String.format("javascript:OnAndroidKeyBack()"));
	}

	/* 扫一扫界面 */
	@JavascriptInterface
	public void OnJSSkipScanCodePage(String qrcodeType,String objectId,String isNeedGps)
	{
		Intent intent = new Intent(mContext, ScanCodeActivity.class);
		intent.putExtra("qrcodeType", qrcodeType);
		intent.putExtra("objectId", objectId);
		intent.putExtra("isNeedGps", isNeedGps);
		mContext.startActivity(intent);
	}

	/* 打开其他活动 webactivity */
	@JavascriptInterface
	public void OnJSOpenWapActivity(String url)
	{	
		Intent intent = new Intent(mContext, WapWebActivity.class);
		if(url.indexOf("http") !=0 )
		{
			intent.putExtra(WapWebActivity.KEY_URL,AuthCenterConsts.WebRootUrlConfig+url);
		}else
		{
			intent.putExtra(WapWebActivity.KEY_URL,url);
		}
		
		mContext.startActivity(intent);
	}

}
