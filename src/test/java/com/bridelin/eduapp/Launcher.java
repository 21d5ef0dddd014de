package com.bridelin.eduapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.bridelin.eduapp.config.Constants;
import com.bridelin.eduapp.config.FileUtils;
import com.bridelin.eduapp.js.LoginInterface;
import com.bridelin.eduapp.mobile.MainActivity;
import com.bridelin.eduapp.model.user.UserAccount;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// Starts the app in its host, Robolectric:
// mvn -q test -Dtest=Launcher [-Dserver=URL] [-Dusername=NAME -Dpassword=PASSWORD]
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		if (System.getProperty("server") != null) {
			Constants.setBaseUrl(System.getProperty("server"));
		}
		ShadowWebView webView = startPage();
		System.out.println("Loaded: " + webView.getLastLoadedUrl());
		for (String name : new String[] {"androidLoginJS", "androidFirebaseJS"}) {
			System.out.println("Bridge " + name + ": " + webView.getJavascriptInterface(name));
		}
		String username = System.getProperty("username");
		if (username != null) {
			LoginInterface login = (LoginInterface) webView.getJavascriptInterface("androidLoginJS");
			login.login(username, System.getProperty("password", ""), false);
			System.out.println("Page: " + awaitPage(webView));
			File userFile = new File(UserAccount.getUsersDir(), Constants.USER_FILE);
			if (userFile.exists()) {
				System.out.println(userFile + ": " + FileUtils.readFileToString(userFile));
			}
		}
	}

	// starts MainActivity and gives its web view, where the login page loads
	public static ShadowWebView startPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.webView));
	}

	// runs the main looper until a login result or cancel reaches the page
	public static String awaitPage(ShadowWebView webView) throws InterruptedException {
		for (int i = 0; i < 300 && !String.valueOf(webView.getLastEvaluatedJavascript()).startsWith("onLogin"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return webView.getLastEvaluatedJavascript();
	}
}
