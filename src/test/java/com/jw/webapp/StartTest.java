/*
 * Checks app start-up and network tracking under Robolectric. It confirms the custom application
 * class, and that the main screen loads IndexUrl with the BindJSUtil bridge and MyWebViewClient
 * installed. It then switches the shadow connectivity manager between no network and connected
 * Wi-Fi, sends a connectivity broadcast each time, and reads ConnectionChangeReceiver's static
 * flag.
 */
package com.jw.webapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.jw.webapp.activity.MainActivity;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.utils.BindJSUtil;
import com.jw.webapp.utils.ConnectionChangeReceiver;
import com.jw.webapp.utils.MyWebViewClient;
import com.jw.webapp.utils.UIAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenLoadsTheIndexWithTheBridge() {
		// The manifest's application class must be UIAplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof UIAplication);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.main_webview));
		assertEquals(AuthCenterConsts.IndexUrl, web.getLastLoadedUrl());
		// The page reaches native code only through the object registered under the name
		// "android".
		assertTrue(web.getJavascriptInterface("android") instanceof BindJSUtil);
		assertTrue(web.getWebViewClient() instanceof MyWebViewClient);
	}

	/**
	 * Sends the connectivity broadcast, then idles the main looper so the receiver has run before
	 * the caller asserts.
	 */
	private static void connectivityChanges(Application app) {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityBroadcastUpdatesTheNetworkState() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Clearing both Wi-Fi and mobile info leaves no network, so the flag must turn false.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivityChanges(app);
		assertFalse(ConnectionChangeReceiver.getIsNeting());

		// A connected Wi-Fi network must turn the flag back to true after the next broadcast.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		connectivityChanges(app);
		assertTrue(ConnectionChangeReceiver.getIsNeting());
	}
}
