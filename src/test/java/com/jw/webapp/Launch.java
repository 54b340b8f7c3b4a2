/*
 * Runs the app's launcher activity under Robolectric and prints what its main screen holds. It
 * finds the launch activity through the package manager and takes the activity through setup. It
 * then prints the application class, the activity class, the URL last loaded into the main
 * WebView, the class behind the "android" JavaScript interface, and the texts of four left-menu
 * items. It makes no assertions.
 */
package com.jw.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would (mvn -B -q test -Dtest=Launch) and prints what its main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.jw.webapp");
		// The activity class is taken from the launch intent, so the test follows whatever
		// activity the manifest marks as the launcher.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so the WebView has loaded and
		// the menu is inflated before anything is read.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.main_webview));
		System.out.println("Application: " + context.getClass().getName());
		System.out.println("Main screen: " + activity.getClass().getName());
		System.out.println("WebView loads: " + webView.getLastLoadedUrl());
		System.out.println("JavaScript interface: android -> " + webView.getJavascriptInterface("android").getClass().getName());
		int[] items = { R.id.frag_leftmenu_txt_login, R.id.frag_leftmenu_txt_comment,
				R.id.frag_leftmenu_txt_complaint, R.id.frag_leftmenu_txt_about };
		for (int item : items) {
			System.out.println("Left menu item: " + ((TextView) activity.findViewById(item)).getText());
		}
	}
}
