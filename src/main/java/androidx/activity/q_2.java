/*
 * Base activity: a view model store, a main-thread executor, a create lifecycle and a back
 * dispatcher made once through o_2 on the first back press.
 */
package androidx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.n0_2;
import androidx.lifecycle.o0_2;

import java.util.concurrent.Executor;

public class q_2 extends Activity implements o0_2 {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor k_3 = mainHandler::post;
    public final CreateLifecycle f_3 = new CreateLifecycle();
    private final n0_2 store = new n0_2();
    private k0_2 backDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f_3.dispatchCreate();
    }

    @Override
    public n0_2 d() {
        return store;
    }

    @Override
    public void onBackPressed() {
        if (backDispatcher == null) {
            backDispatcher = (k0_2) new o_2(this, 2).invoke();
        }
        backDispatcher.onBackPressed();
    }
}
