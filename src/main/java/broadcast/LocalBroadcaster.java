/*
 * App-private broadcasts: an intent sent here reaches, on the main thread, each receiver
 * registered here whose filter matches it, and nothing outside the app.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivers each broadcast on the main looper to the receivers whose filters match at delivery
 * time.
 */
public final class LocalBroadcaster {
    /**
     * Created at most once, under getInstance's class lock.
     */
    private static LocalBroadcaster instance;

    private final Context context;
    /**
     * Keyed by receiver, so registering a receiver again replaces its filter; the linked map
     * delivers matches in registration order.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the instance does not hold on to whichever context
            // first asked for it.
            instance = new LocalBroadcaster(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(Intent intent) {
        // Always posted, even from the main thread, so sendBroadcast returns before any receiver
        // runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<BroadcastReceiver> matching = new ArrayList<>();
            // Matches are found only when the post runs, so a receiver unregistered in the
            // meantime is skipped.
            synchronized (this) {
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                    // IntentFilter.match answers a negative code for no match; false skips
                    // resolving the type through the resolver, and the last argument is only a log
                    // tag.
                    if (entry.getValue().match(context.getContentResolver(), intent, false, "LocalBroadcaster") >= 0) {
                        matching.add(entry.getKey());
                    }
                }
            }
            // Receivers run outside the lock, so onReceive may register or unregister without
            // changing this list.
            for (BroadcastReceiver receiver : matching) {
                receiver.onReceive(context, intent);
            }
        });
    }
}
