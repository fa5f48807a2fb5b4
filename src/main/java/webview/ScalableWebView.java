/*
 * A web view whose scale is set in percent; scale keeps the last one set.
 */
package webview;

import android.content.Context;
import android.webkit.WebView;

public class ScalableWebView extends WebView {
    public double scale;

    public ScalableWebView(Context context) {
        super(context);
    }

    public void setScale(double percent) {
        scale = percent;
        setInitialScale((int) percent);
    }
}
