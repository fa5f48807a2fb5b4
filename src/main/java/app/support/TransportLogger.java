/*
 * Debug-logs under the tag TransportRuntime. plus str, formatting str2 with obj.
 */
package app.support;

import android.util.Log;

public abstract class TransportLogger {
    public static void logDebug(String str, String str2, Object obj) {
        Log.d("TransportRuntime.".concat(str), String.format(str2, obj));
    }
}
