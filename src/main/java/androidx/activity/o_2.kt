/*
 * Builds lazily computed values for an owner `g`, with `f` choosing which one `invoke` produces.
 * Cases 0 to 2 treat `g` as a `ComponentActivity`: reporting fully drawn, building a
 * `FullyDrawnReporter` around `reportFullyDrawnExecutor`, and creating an `OnBackPressedDispatcher`.
 * Any other `f` reads the `SavedStateHandlesVM` entry from `g`'s store.
 */
package androidx.activity

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.EmptyCreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer

class o_2(@JvmField val g: ViewModelStoreOwner, @JvmField val f: Int) : () -> Any {

    /**
     * Cases 0 to 2 cast `g` to `ComponentActivity` and throw `ClassCastException` for any other
     * owner; every `f` above 2, and any negative `f`, takes the last branch.
     */
    override fun invoke(): Any = when (f) {
        0 -> {
            (g as ComponentActivity).reportFullyDrawn()
            Unit
        }
        1 -> {
            val activity = g as ComponentActivity
            val fullyDrawnSource = activity.reportFullyDrawnExecutor
            // Invoking this callback runs case 0, so it passes `reportFullyDrawn` to
            // `FullyDrawnReporter` as a callable.
            val reportCallback = o_2(activity, 0)
            FullyDrawnReporter(fullyDrawnSource, reportCallback)
        }
        2 -> {
            val activity = g as ComponentActivity
            val callback = FinishAction(activity, 1)
            val dispatcher = OnBackPressedDispatcher(callback)
            // Below API 33 the dispatcher is returned without the `h` registration.
            if (Build.VERSION.SDK_INT >= 33) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Registration has to happen on the main thread
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).post(MainThreadRegistration(activity, dispatcher, 0))
                } else {
                    activity.lifecycle.addObserver(BackInvokedRegistration(dispatcher, activity))
                }
            }
            dispatcher
        }
        else -> {
            // Looks up the saved-state handles view model in the owner's store
            val list = ArrayList<ViewModelInitializer>()
            val c2: Class<SavedStateHandlesVM> = SavedStateHandlesVM::class.java
            list.add(ViewModelInitializer(c2))
            val initializers = list.toTypedArray()
            val factory = androidx.emoji2.text.t_2(*initializers)
            val owner = g
            val store: ViewModelStore = owner.viewModelStore
            // Owners that are not `HasDefaultViewModelProviderFactory` give no extras of their own,
            // so the shared `EmptyCreationExtras.INSTANCE` is used.
            val extras: CreationExtras = if (owner is HasDefaultViewModelProviderFactory)
                owner.defaultViewModelCreationExtras else EmptyCreationExtras.INSTANCE
            // The key string and class are the same on every call, so each call looks up the same
            // entry in `store`.
            androidx.emoji2.text.v_2(store, factory, extras)
                .get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
        }
    }
}
