/*
 * The secondary web view: its zoom and the bridge that is both its script interface and its
 * client.
 */
package web;

import android.content.Context;

import webview.ScalableWebView;

public final class AppWebView extends ScalableWebView {
    public double zoom;
    public WebBridge bridge;

    public AppWebView(Context context) {
        super(context);
    }
}
