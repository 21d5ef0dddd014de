package com.bridelin.eduapp.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridelin.eduapp.EduApplication;
import com.bridelin.eduapp.R;
import com.bridelin.eduapp.config.Constants;
import com.bridelin.eduapp.js.FirebaseInterface;
import com.bridelin.eduapp.js.LoginInterface;
import com.bridelin.eduapp.liveclass.LiveClassActivity;
import com.bridelin.eduapp.policy.MissingContentPolicy;
import com.bridelin.eduapp.preferences.PreferencesStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static WebView webView(Activity activity) {
		return activity.findViewById(R.id.webView);
	}

	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	@Test
	public void startPreparesStoreAndLoadsLoginPage() throws Exception {
		assertTrue(app instanceof EduApplication);
		SharedPreferences trayFile = app.getSharedPreferences(PreferencesStore.MODULE_NAME, Context.MODE_PRIVATE);
		PreferencesStore store = new PreferencesStore(app);
		assertEquals(MissingContentPolicy.DO_NOTHING.getValue(), store.n(PreferencesStore.KEY_MISSING_LOCAL_CONTENT_POLICY, -1));
		String installId = trayFile.getString(PreferencesStore.KEY_INSTALL_ID, null);
		app.onCreate();
		assertEquals(installId, trayFile.getString(PreferencesStore.KEY_INSTALL_ID, "second"));

		// an install that still has the old preferences file
		trayFile.edit().clear().commit();
		app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(Constants.PREFS_MISSING_LOCAL_CONTENT_POLICY, MissingContentPolicy.STREAM.getValue())
				.putString(Constants.PREFS_SERVER_HOST, "school.example").commit();
		app.onCreate();
		assertEquals(MissingContentPolicy.STREAM.getValue(), store.n(PreferencesStore.KEY_MISSING_LOCAL_CONTENT_POLICY, -1));
		assertEquals("school.example", trayFile.getString(PreferencesStore.KEY_SERVER_HOST, null));

		Intent intent = new Intent().putExtra("userToken", "t1").putExtra("username", "ann");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		ShadowWebView webView = shadowOf(webView(activity));
		assertEquals("file:///android_asset/www/login/index.html#?userToken=t1&un=ann&host=" + Constants.getBrand(),
				webView.getLastLoadedUrl());
		app.getAssets().open("www/login/index.html").close();
		assertNull(((LoginInterface) webView.getJavascriptInterface("androidLoginJS")).getSubdomain());
		assertFalse(((FirebaseInterface) webView.getJavascriptInterface("androidFirebaseJS")).getDeviceToken().isEmpty());

		View splash = activity.findViewById(R.id.mobile_splash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.mobile_splash_timeout)));
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void pageLinksAreRouted() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView view = webView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		shadowOf(activity).clearNextStartedActivities();

		assertTrue(client.shouldOverrideUrlLoading(view, request("https://test.instamojo.com/@school/p1#https://school.example/paid")));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("https://test.instamojo.com/@school/p1",
				shadowOf((WebView) dialog.findViewById(R.id.paymentWebview)).getLastLoadedUrl());
		dialog.findViewById(R.id.paymentBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("https://school.example/paid", shadowOf(view).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(view, request("https://a.impartus.com/class/7"));
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveClassActivity.class.getName(), live.getComponent().getClassName());
		Activity liveClass = Robolectric.buildActivity(LiveClassActivity.class, live).setup().get();
		WebView liveView = (WebView) ((ViewGroup) liveClass.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://a.impartus.com/class/7", shadowOf(liveView).getLastLoadedUrl());
		assertTrue(liveView.getSettings().getJavaScriptEnabled() && liveView.getSettings().getDomStorageEnabled());

		for (String url : new String[] {"https://zoom.us/j/1", "https://teams.microsoft.com/l/2",
				"https://meet.google.com/abc", "https://deeplink.xlenz.us/c/3", "https://youtu.be/x4?q=bridelin-live"}) {
			client.shouldOverrideUrlLoading(view, request(url));
			Intent outside = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals(url.replace("?q=bridelin-live", ""), outside.getDataString());
		}

		assertTrue(client.shouldOverrideUrlLoading(view, request("https://school.example/lesson")));
		assertEquals("https://school.example/lesson", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("https://school.example/paid", shadowOf(view).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view, request("file:///android_asset/www/login/index.html")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("file:///android_asset/www/login/index.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void fileChooserHandsPickToPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView view = webView(activity);
		final List<Uri[]> received = new ArrayList<>();
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				received.add(value);
			}
		};
		Uri picked = Uri.parse("content://media/image/5");

		// without the storage permission the page's request is answered with nothing
		shadowOf(activity).clearNextStartedActivities();
		assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(received.remove(0));

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] {picked}, received.get(0));

		shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(received.get(1));
	}

	@Test
	public void backAndLifecycleReachWebView() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowWebView webView = shadowOf(webView(activity));

		webView.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, webView.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		webView.setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		controller.pause();
		assertTrue(webView.getLastEvaluatedJavascript().contains("initEvent('pause'"));
		controller.resume();
		assertTrue(webView.getLastEvaluatedJavascript().contains("initEvent('resume'"));
	}
}
