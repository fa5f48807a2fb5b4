/*
 * Checks what o_2 returns for several indexes on a Robolectric ComponentActivity: Unit for 0, a
 * FullyDrawnReporter that uses the activity's executor for 1, a SavedStateHandlesVM for 5, and an
 * OnBackPressedDispatcher for 2.
 */
package androidx.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.SavedStateHandlesVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ActivityInternalsTest {
    @Test
    public void lazyValuesOfAnActivity() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        assertSame(Unit.INSTANCE, new o_2(activity, 0).invoke());

        FullyDrawnReporter reporter = (FullyDrawnReporter) new o_2(activity, 1).invoke();
        assertSame(activity.reportFullyDrawnExecutor, reporter.executor);

        Object first = new o_2(activity, 5).invoke();
        assertTrue(first instanceof SavedStateHandlesVM);
        // Index -1 returns the very instance that index 5 gave.
        assertSame(first, new o_2(activity, -1).invoke());

        assertTrue(new o_2(activity, 2).invoke() instanceof OnBackPressedDispatcher);
        // The test expects back to finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
