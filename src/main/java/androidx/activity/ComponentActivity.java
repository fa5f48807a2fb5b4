/*
 * Base activity: a view model store, a main-thread executor, a create lifecycle and a back
 * dispatcher made once through o_2 on the first back press.
 */
package androidx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.concurrent.Executor;

public class ComponentActivity extends Activity implements ViewModelStoreOwner {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor reportFullyDrawnExecutor = mainHandler::post;
    public final CreateLifecycle lifecycle = new CreateLifecycle();
    private final ViewModelStore store = new ViewModelStore();
    private OnBackPressedDispatcher backDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.dispatchCreate();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return store;
    }

    @Override
    public void onBackPressed() {
        if (backDispatcher == null) {
            backDispatcher = (OnBackPressedDispatcher) new o_2(this, 2).invoke();
        }
        backDispatcher.onBackPressed();
    }
}
