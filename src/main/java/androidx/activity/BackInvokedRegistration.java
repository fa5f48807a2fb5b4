/*
 * Lifecycle observer: on the activity's create, registers the dispatcher with the activity's
 * OnBackInvokedDispatcher.
 */
package androidx.activity;

public final class BackInvokedRegistration implements Runnable {
    public final OnBackPressedDispatcher dispatcher;
    public final ComponentActivity activity;

    public BackInvokedRegistration(OnBackPressedDispatcher dispatcher, ComponentActivity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, dispatcher::onBackPressed);
    }
}
