/*
 * Hosts the app's web interface in a WebView and decides where each link the page opens should go.
 * onCreate measures the screen to choose an orientation, asks for storage permission, and
 * registers a connectivity receiver. It then installs a Chrome client that serves page file inputs
 * through the system image chooser, and a WebView client that opens payment links in a dialog
 * WebView and sends known live-class, meeting and outside http links to other activities. Finally
 * it exposes two JavaScript bridges and loads the bundled login page with the launching intent's
 * token, user name and brand in the fragment. fileUploadCallback is shared between the chooser
 * hook and onActivityResult, and onPause and onResume fire matching DOM events into the page.
 */
package com.bridelin.eduapp.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bridelin.eduapp.R;
import com.bridelin.eduapp.config.Constants;
import com.bridelin.eduapp.config.NetworkUtil;
import com.bridelin.eduapp.js.FirebaseInterface;
import com.bridelin.eduapp.js.LoginInterface;
import com.bridelin.eduapp.liveclass.LiveClassActivity;
import com.bridelin.eduapp.model.user.UserAccount;

import name.cpr.VideoEnabledWebChromeClient;
import name.cpr.VideoEnabledWebView;
import timber.log.Timber;

public class MainActivity extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code passed with every storage permission request, so permission results can be told
     * apart from other requests.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 24687;
    /**
     * Request code for the image chooser; onActivityResult only answers the page's file input when
     * this code comes back.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    private WebView webView;
    private VideoEnabledWebChromeClient chromeClient;
    private Dialog paymentDialog; // for Instamojo only
    private Button paymentButton; // for Instamojo only
    /**
     * Callback the page's file input is waiting on. It is set in onShowFileChooser, answered and
     * cleared in onActivityResult, and is null when no pick is pending.
     */
    private ValueCallback<Uri[]> fileUploadCallback;
    private WebView paymentWebView;  // for Instamojo only
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ConnectivityReceiver connectivityReceiver = null;
    private boolean storagePermissionChecked = false;
    /**
     * Orientation held while the splash shows. It is landscape unless onCreate finds a small phone
     * and switches it to portrait.
     */
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * Set in onCreate for small phones. When the splash timer ends, the orientation lock is
     * released only when this is true.
     */
    private boolean smallScreen = false;

    private void openFileChooser() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(galleryIntent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * When the system says a rationale should be shown, the dialog explains why before asking
     * again, and it has no cancel button. Otherwise the permission is requested directly.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showStoragePermissionDialog(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
        }
    }

    /**
     * setCancelable(false) means back or outside taps cannot close the dialog, so the user must
     * press a button. When secondTime is true a cancel button is added, and it only shows a
     * warning toast.
     */
    private void showStoragePermissionDialog(boolean secondTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.storage_permission_required_title)
                .setMessage(R.string.storage_permission_required)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                    }
                });
        if (secondTime)
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(MainActivity.this, R.string.storage_permission_denied_warning, Toast.LENGTH_LONG).show();
                }
            });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes are ignored, as are results that arrive when no page
        // callback is waiting.
        if (requestCode == FILECHOOSER_RESULTCODE && fileUploadCallback != null) {
            // A cancelled pick or a missing intent gives null. This must still be passed on,
            // because the WebView waits for onReceiveValue before its file input can be used
            // again.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (result == null) {
                fileUploadCallback.onReceiveValue(null);
            } else {
                fileUploadCallback.onReceiveValue(new Uri[]{result});
            }
            // Cleared so that a later, unrelated result cannot answer the same callback a second
            // time.
            fileUploadCallback = null;
        }
    }

    /**
     * Back first walks the WebView's history; the activity closes only when there is no earlier
     * page left.
     */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("savedInstanceState :" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Physical size in inches is pixels divided by dpi. Example: 1080x1920 pixels at 420 dpi
        // on both axes gives about 2.57 by 4.57 inches, a diagonal near 5.24, which is under 7.0.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        // Both the is_mobile resource and a diagonal under 7 inches are needed to switch to
        // portrait. Any other device keeps the landscape default.
        if (getResources().getBoolean(R.bool.is_mobile) && diagonalInches < 7.0) { // small phones
            smallScreen = true;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (!storagePermissionChecked) {
            requestStoragePermission();
        }

        // The receiver only logs the online flag that each status broadcast carries.
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(NetworkUtil.ACTION_ONLINE_STATUS_CHANGED));

        setContentView(R.layout.activity_mobile_main);

        View mainLayout = findViewById(R.id.mainLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        webView = findViewById(R.id.webView);
        // The main layout, the video layout and the WebView are handed to
        // VideoEnabledWebChromeClient. onShowFileChooser is overridden so that page file inputs go
        // through openFileChooser.
        chromeClient = new VideoEnabledWebChromeClient(mainLayout, videoLayout, null, (VideoEnabledWebView) webView) {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The callback is stored before the permission check so that onActivityResult can
                // answer it. Without permission it is cleared and answered with null at once.
                // Returning true tells the WebView that the app has taken over the callback.
                fileUploadCallback = filePathCallback;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    MainActivity.this.openFileChooser();
                } else {
                    fileUploadCallback = null;
                    filePathCallback.onReceiveValue(null);
                }
                return true;
            }
        };

        webView.setWebChromeClient(chromeClient);
        // Both overloads apply the same routing and return true in every case, so the WebView
        // never navigates by itself. Pages that stay in the app are loaded explicitly with
        // loadUrl.
        webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("SetJavaScriptEnabled")
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("Load Url: %s", url);
                if (url != null) {
                    Intent intent = null;
                    if (url.toLowerCase().contains("test.instamojo.com") ||
                            url.toLowerCase().contains("www.instamojo.com")) {
                        String[] parsed = url.split("#");
                        final String payUrl = parsed[0];
                        final String returnUrl = parsed[1];
                        paymentDialog = new Dialog(MainActivity.this);
                        paymentDialog.setContentView(R.layout.activity_instamojo_payment);
                        paymentDialog.setCancelable(true);
                        paymentButton = paymentDialog.findViewById(R.id.paymentBtn);
                        // The dialog's button closes it and sends the main WebView to returnUrl.
                        // Closing the dialog with back instead leaves the main page where it was.
                        paymentButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                paymentDialog.dismiss();
                                webView.loadUrl(returnUrl);
                            }
                        });
                        paymentWebView = paymentDialog.findViewById(R.id.paymentWebview);
                        paymentWebView.getSettings().setJavaScriptEnabled(true);
                        paymentWebView.getSettings().
                                setSupportMultipleWindows(true);
                        paymentWebView.getSettings().
                                setJavaScriptCanOpenWindowsAutomatically(true);
                        // The payment page may open popups. Each popup becomes a new WebView added
                        // inside the payment WebView and handed back through the WebViewTransport
                        // in resultMsg; sendToTarget completes the window creation.
                        paymentWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public boolean onCreateWindow(final WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                                final WebView newWebView = new WebView(MainActivity.this);
                                newWebView.setLayoutParams(webView.getLayoutParams());
                                newWebView.getSettings().setJavaScriptEnabled(true);
                                newWebView.getSettings().setSupportZoom(true);
                                newWebView.getSettings().setBuiltInZoomControls(true);
                                newWebView.getSettings().setSupportMultipleWindows(true);
                                webView.addView(newWebView);
                                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                                transport.setWebView(newWebView);
                                resultMsg.sendToTarget();

                                newWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String newUrl = String.valueOf(request.getUrl());
                                        Timber.d("Dialog WebView Load Url: %s", newUrl);
                                        view.loadUrl(newUrl.replace("http://", "https://"));
                                        return true;
                                    }

                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                                        Timber.d("Dialog WebView Load Url: %s", newUrl);
                                        view.loadUrl(newUrl.replace("http://", "https://"));
                                        return true;
                                    }
                                });

                                return true;
                            }
                        });
                        // The payment WebView gets a fixed user agent and an emptied cache before
                        // the pay page loads.
                        paymentWebView.getSettings().setUserAgentString("AndroidWebView");
                        paymentWebView.clearCache(true);
                        paymentWebView.loadUrl(payUrl);
                        paymentDialog.show();
                        // Stopping the load and returning true keeps the main WebView on its
                        // current page while the dialog is shown.
                        view.stopLoading();
                        return true;
                    } else if (url.toLowerCase().contains("a.impartus.com")) {
                        intent = new Intent(getApplicationContext(), LiveClassActivity.class);
                        intent.putExtra("LAUNCH_URL", url);
                    } else if (url.toLowerCase().contains("deeplink.xlenz.us")
                            || url.toLowerCase().contains("zoom.us")
                            || url.toLowerCase().contains("teams.microsoft.com")
                            || url.toLowerCase().contains("meet.google.com") || url.toLowerCase().contains("youtu.be") && url.toLowerCase().contains("bridelin-live")) {
                        // Meeting links are handed to an ACTION_VIEW intent with
                        // "?q=bridelin-live" removed. Because && binds tighter than ||, the
                        // youtu.be host matches only when the URL also contains "bridelin-live",
                        // while each of the other hosts matches on its own.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("?q=bridelin-live", "")));

                    } else if (url.toLowerCase().startsWith("http")) { // outside pages get no bridges
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    if (intent != null) {
                        view.getContext().startActivity(intent);
                        view.stopLoading();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same routing as the String overload, with the URL read from the request.
                String url = String.valueOf(request.getUrl());
                Timber.d("Load Url: %s", url);
                if (url != null) {
                    Intent intent = null;
                    if (url.toLowerCase().contains("test.instamojo.com") ||
                            url.toLowerCase().contains("www.instamojo.com")) {
                        String[] parsed = url.split("#");
                        final String payUrl = parsed[0];
                        final String returnUrl = parsed[1];
                        paymentDialog = new Dialog(MainActivity.this);
                        paymentDialog.setContentView(R.layout.activity_instamojo_payment);
                        paymentDialog.setCancelable(true);
                        paymentButton = paymentDialog.findViewById(R.id.paymentBtn);
                        paymentButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                paymentDialog.dismiss();
                                webView.loadUrl(returnUrl);
                            }
                        });
                        paymentWebView = paymentDialog.findViewById(R.id.paymentWebview);
                        paymentWebView.getSettings().setJavaScriptEnabled(true);
                        paymentWebView.getSettings().
                                setSupportMultipleWindows(true);
                        paymentWebView.getSettings().
                                setJavaScriptCanOpenWindowsAutomatically(true);
                        paymentWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public boolean onCreateWindow(final WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                                final WebView newWebView = new WebView(MainActivity.this);
                                newWebView.setLayoutParams(webView.getLayoutParams());
                                newWebView.getSettings().setJavaScriptEnabled(true);
                                newWebView.getSettings().setSupportZoom(true);
                                newWebView.getSettings().setBuiltInZoomControls(true);
                                newWebView.getSettings().setSupportMultipleWindows(true);
                                webView.addView(newWebView);
                                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                                transport.setWebView(newWebView);
                                resultMsg.sendToTarget();

                                // This popup client overrides only the request-based overload.
                                newWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String newUrl = String.valueOf(request.getUrl());
                                        Timber.d("Dialog WebView Load Url: %s", newUrl);
                                        view.loadUrl(newUrl.replace("http://", "https://"));
                                        return true;
                                    }
                                });

                                return true;
                            }
                        });
                        paymentWebView.getSettings().setUserAgentString("AndroidWebView");
                        paymentWebView.clearCache(true);
                        paymentWebView.loadUrl(payUrl);
                        paymentDialog.show();
                        view.stopLoading();
                        return true;
                    } else if (url.toLowerCase().contains("a.impartus.com")) {
                        intent = new Intent(getApplicationContext(), LiveClassActivity.class);
                        intent.putExtra("LAUNCH_URL", url);
                    } else if (url.toLowerCase().contains("deeplink.xlenz.us")
                            || url.toLowerCase().contains("zoom.us")
                            || url.toLowerCase().contains("teams.microsoft.com")
                            || url.toLowerCase().contains("meet.google.com") || url.toLowerCase().contains("youtu.be") && url.toLowerCase().contains("bridelin-live")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("?q=bridelin-live", "")));

                    } else if (url.toLowerCase().startsWith("http")) { // outside pages get no bridges
                        // Any other http or https link leaves the app through ACTION_VIEW.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    if (intent != null) {
                        view.getContext().
                                startActivity(intent);
                        view.stopLoading();
                    } else {
                        view.loadUrl(url);
                    }
                }

                return true;
            }
        });
        // Cache, form data and history are cleared on every creation, so back navigation starts
        // from the login page.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a user tap. The call is guarded to API 17 and above.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        Timber.d("Setting up LoginInterface");
        // The saved account's subdomain is passed to LoginInterface, or null when no user is
        // saved. Page scripts reach this object as androidLoginJS and the Firebase one as
        // androidFirebaseJS.
        UserAccount ua = UserAccount.loadUser();
        LoginInterface loginInterface = new LoginInterface(this, webView, ua == null ? null : ua.getSubdomain());
        webView.addJavascriptInterface(loginInterface, "androidLoginJS");

        Timber.d("Setting up FirebaseInterface");
        FirebaseInterface firebaseInterface = new FirebaseInterface();
        Timber.d("firebaseInterface %s", firebaseInterface.getDeviceToken());
        webView.addJavascriptInterface(firebaseInterface, "androidFirebaseJS");

        Intent notifyIntent = getIntent();
        // The token and the user name are URL-encoded so that characters such as & or # cannot
        // break the fragment. The brand is appended as it is.
        String loadStr = "file:///android_asset/www/login/index.html#?userToken=" + Uri.encode(notifyIntent.getStringExtra("userToken"))
                + "&un=" + Uri.encode(notifyIntent.getStringExtra("username")) + "&host=" + Constants.getBrand();

        webView.loadUrl(loadStr);

        // The splash, and the orientation lock with it, are applied only when the drawable exists.
        Drawable image = ContextCompat.getDrawable(this, R.drawable.mobile_splash);
        if (image != null) {
            setRequestedOrientation(requestedOrientation);
            final ImageView splashView = findViewById(R.id.mobile_splash);
            splashView.setImageDrawable(image);
            splashView.setVisibility(View.VISIBLE);
            splashView.setScaleType(ImageView.ScaleType.FIT_XY);

            // After mobile_splash_timeout milliseconds the splash is hidden. Small phones then go
            // back to SCREEN_ORIENTATION_UNSPECIFIED so they can rotate, while larger screens stay
            // locked to landscape.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    splashView.setVisibility(View.GONE);
                    if (smallScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }, getResources().getInteger(R.integer.mobile_splash_timeout));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only assigned during onCreate.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fires a non-bubbling, non-cancelable DOM 'pause' event so that page scripts can react.
        // The try/catch sends script errors to the console, and the null callback means no result
        // is read back.
        webView.evaluateJavascript("try{var evt=document.createEvent('Events');" +
                "evt.initEvent('pause', false, false);document.dispatchEvent(evt);}" +
                "catch(e){console.error('exception firing pause event from native', e);};", null);
    }

    @Override
    protected void onResume() {
        Timber.d("resuming main mobile activity");
        super.onResume();
        // Mirrors onPause with a 'resume' event each time the activity returns to the foreground.
        webView.evaluateJavascript("try{var evt=document.createEvent('Events');" +
                "evt.initEvent('resume', false, false);document.dispatchEvent(evt);}" +
                "catch(e){console.error('exception firing resume event from native', e);};", null);
    }

    /**
     * Only logs the online flag, which reads as false when the extra is absent; broadcasts without
     * extras are ignored.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Timber.d("isConnected: %b", extras.getBoolean(NetworkUtil.EXTRA_IS_ONLINE, false));
            }
        }
    }
}
