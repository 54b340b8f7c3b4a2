/*
 * Checks what the app keeps about the user: crash logging with hand-off to the previous handler,
 * login data saved to shared preferences and broadcast, an encryption round trip, and permission
 * checks that follow what was granted.
 */
package com.jw.webapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.jw.webapp.activity.MainActivity;
import com.jw.webapp.utils.BindJSUtil;
import com.jw.webapp.utils.CrashHandler;
import com.jw.webapp.utils.EncryptUtil;
import com.jw.webapp.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

	@Test
	public void crashIsLoggedAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Application start-up has already installed CrashHandler as the default handler.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		Throwable[] handedOn = new Throwable[1];
		// Replacing the default with a recording lambda and calling init again works like this:
		// the default is no longer CrashHandler, so init remembers the lambda and reinstalls
		// itself. The crash below is therefore logged and then passed to the lambda.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		CrashHandler.getInstance().init(app);
		IllegalStateException crash = new IllegalStateException("page bridge broke");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		// The log is read from the same files-dir path that uncaughtException writes to.
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log.contains(Thread.currentThread().getName()));
		assertTrue(log.contains("IllegalStateException: page bridge broke"));
		assertSame(crash, handedOn[0]);
	}

	@Test
	public void loginFromThePageIsStoredAndBroadcast() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		BindJSUtil bridge = (BindJSUtil) shadowOf((WebView) activity.findViewById(R.id.main_webview))
				.getJavascriptInterface("android");
		// The five arguments are the user id, account, nickname, name and a last empty value. The
		// assertions below expect the first four in the preferences.
		bridge.OnJSLogin("u-7", "13911112222", "小王", "王五", "");

		SharedPreferences prefs = activity.getSharedPreferences("iflyauthcenter", Context.MODE_PRIVATE);
		assertEquals("u-7", prefs.getString("USER_ID", null));
		assertEquals("13911112222", prefs.getString("USER_ACCOUNT", null));
		assertEquals("小王", prefs.getString("USER_NICKNAME", null));
		assertEquals("王五", prefs.getString("USER_NAME", null));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The most recent broadcast is the login one, with type "login" and the nickname as its
		// data.
		Intent login = sent.get(sent.size() - 1);
		assertEquals("com.iflytek.action.broadcast", login.getAction());
		assertEquals("login", login.getStringExtra("type"));
		assertEquals("小王", login.getStringExtra("data"));
	}

	@Test
	public void encryptionRoundTrips() throws Exception {
		String text = "王五:13911112222";
		String encrypted = EncryptUtil.Encrypt(text);
		// The ciphertext must differ from the plain text, and Decrypt must return the plain text
		// exactly, Chinese characters included.
		assertNotEquals(text, encrypted);
		assertEquals(text, EncryptUtil.Decrypt(encrypted));
	}

	@Test
	public void permissionCheckFollowsWhatIsGranted() {
		Application app = RuntimeEnvironment.getApplication();
		// One permission is granted and one is denied, so checkApkPermission must report each one
		// as set.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertTrue(SystemUtils.checkApkPermission(app, Manifest.permission.CAMERA));
		assertFalse(SystemUtils.checkApkPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
	}
}
