/*
 * The plugin of the secondary web view; its script name is bssWeb.
 */
package web;

import plugin.AndroidPlugin;

import task.TaskActivity;

public final class WebViewHandler extends AndroidPlugin {
    public AppWebView webView;

    public WebViewHandler(TaskActivity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return "bssWeb";
    }
}
