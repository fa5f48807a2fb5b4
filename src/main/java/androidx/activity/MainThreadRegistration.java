/*
 * Runnable posted to the main thread: kind 0 adds the dispatcher's registration to the activity's
 * lifecycle.
 */
package androidx.activity;

public final class MainThreadRegistration implements Runnable {
    public final ComponentActivity activity;
    public final OnBackPressedDispatcher dispatcher;
    public final int kind;

    public MainThreadRegistration(ComponentActivity activity, OnBackPressedDispatcher dispatcher,
            int kind) {
        this.activity = activity;
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.lifecycle.addObserver(new BackInvokedRegistration(dispatcher, activity));
        }
    }
}
