package com.bridelin.eduapp.js;

import android.webkit.JavascriptInterface;

import com.google.firebase.iid.FirebaseInstanceId;

// the page's androidFirebaseJS
public class FirebaseInterface {

	@JavascriptInterface
	public String getDeviceToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}
}
