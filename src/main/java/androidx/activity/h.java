/*
 * Lifecycle observer: on the activity's create, registers the dispatcher with the activity's
 * OnBackInvokedDispatcher.
 */
package androidx.activity;

public final class h implements Runnable {
    public final k0_2 dispatcher;
    public final q_2 activity;

    public h(k0_2 dispatcher, q_2 activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, dispatcher::onBackPressed);
    }
}
