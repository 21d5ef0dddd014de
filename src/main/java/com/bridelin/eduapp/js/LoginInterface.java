package com.bridelin.eduapp.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bridelin.eduapp.login.LoginTask;

import org.json.JSONObject;

// the login page's androidLoginJS
public class LoginInterface implements LoginTask.LoginCallback {

	private final Activity activity;
	private final WebView webView;
	private final String subdomain;

	public LoginInterface(Activity activity, WebView webView, String subdomain) {
		this.activity = activity;
		this.webView = webView;
		this.subdomain = subdomain;
	}

	@JavascriptInterface
	public void login(final String username, final String password, final boolean stayLoggedIn) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new LoginTask(activity, username, password, stayLoggedIn, LoginInterface.this).execute();
			}
		});
	}

	@JavascriptInterface
	public String getSubdomain() {
		return subdomain;
	}

	@Override
	public void onLoginResult(boolean loginSuccess, String token, String errorCode,
			String errorMessage, Exception e, String paymentUrl) {
		webView.evaluateJavascript("onLoginResult(" + loginSuccess + ", " + JSONObject.quote(token)
				+ ", " + JSONObject.quote(errorCode) + ", " + JSONObject.quote(errorMessage)
				+ ", " + JSONObject.quote(paymentUrl) + ")", null);
	}

	@Override
	public void onLoginCancelled() {
		webView.evaluateJavascript("onLoginCancelled()", null);
	}
}
