/*
 * Stand-in for the VideoEnabledWebView library (name.cpr), which no registry serves:
 * the web view that the main layout inflates.
 */
package name.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
