/*
 * A native plugin of the page, exposed to its script under "$$" and its name. dispatch runs the
 * page's receive function with a message on the UI thread; the lifecycle calls do nothing unless
 * a plugin needs them.
 */
package plugin;

import h5.MessageSink;

import org.json.JSONObject;

import task.TaskActivity;

public abstract class AndroidPlugin implements MessageSink {
    public final TaskActivity activity;

    public AndroidPlugin(TaskActivity activity) {
        this.activity = activity;
    }

    public abstract String getName();

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }

    public void dispatch(String message) {
        String script = "receive(" + JSONObject.quote(message) + ")";
        activity.runOnUiThread(() -> activity.mainWebView.evaluateJavascript(script, null));
    }

    @Override
    public void send(String message) {
        dispatch(message);
    }
}
