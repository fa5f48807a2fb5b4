/*
 * Debug-logs under the tag TransportRuntime. plus tag, formatting format with arg.
 */
package app.support;

import android.util.Log;

public abstract class TransportLogger {
    public static void logDebug(String tag, String format, Object arg) {
        Log.d("TransportRuntime.".concat(tag), String.format(format, arg));
    }
}
