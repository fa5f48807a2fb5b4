/*
 * Builds lazily computed values for an owner `g`, with `f` choosing which one `invoke` produces.
 * Cases 0 to 2 treat `g` as a `q_2` activity: reporting fully drawn, building a `b0_2` around
 * `k_3`, and creating a `k0_2` dispatcher. Any other `f` reads the `i0_2` entry from `g`'s store.
 */
package androidx.activity

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.n0_2
import androidx.lifecycle.o0_2

class o_2(@JvmField val g: o0_2, @JvmField val f: Int) : () -> Any {

    /**
     * Cases 0 to 2 cast `g` to `q_2` and throw `ClassCastException` for any other owner; every `f`
     * above 2, and any negative `f`, takes the last branch.
     */
    override fun invoke(): Any = when (f) {
        0 -> {
            (g as q_2).reportFullyDrawn()
            Unit
        }
        1 -> {
            val activity = g as q_2
            val fullyDrawnSource = activity.k_3
            // Invoking this callback runs case 0, so it passes `reportFullyDrawn` to `b0_2` as a
            // callable.
            val reportCallback = o_2(activity, 0)
            b0_2(fullyDrawnSource, reportCallback)
        }
        2 -> {
            val activity = g as q_2
            val callback = d_2(activity, 1)
            val dispatcher = k0_2(callback)
            // Below API 33 the dispatcher is returned without the `h` registration.
            if (Build.VERSION.SDK_INT >= 33) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Registration has to happen on the main thread
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).post(p_2(activity, dispatcher, 0))
                } else {
                    activity.f_3.a(h(dispatcher, activity))
                }
            }
            dispatcher
        }
        else -> {
            // Looks up the saved-state handles view model in the owner's store
            val list = ArrayList<b1.d_2>()
            val c2: Class<androidx.lifecycle.i0_2> = androidx.lifecycle.i0_2::class.java
            list.add(b1.d_2(c2))
            val initializers = list.toTypedArray()
            val factory = androidx.emoji2.text.t_2(*initializers)
            val owner = g
            val store: n0_2 = owner.d()
            // Owners that are not `h` give no extras of their own, so the shared `b1.a_2.b` is
            // used.
            val extras: b1.b_2 = if (owner is androidx.lifecycle.h) owner.c() else b1.a_2.b
            // The key string and class are the same on every call, so each call looks up the same
            // entry in `store`.
            androidx.emoji2.text.v_2(store, factory, extras)
                .n("androidx.lifecycle.internal.SavedStateHandlesVM", androidx.lifecycle.i0_2::class.java)
        }
    }
}
