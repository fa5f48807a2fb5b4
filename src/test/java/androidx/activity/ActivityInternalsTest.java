package androidx.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.i0_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ActivityInternalsTest {
    @Test
    public void lazyValuesOfAnActivity() {
        q_2 activity = Robolectric.buildActivity(q_2.class).setup().get();
        assertSame(Unit.INSTANCE, new o_2(activity, 0).invoke());

        b0_2 reporter = (b0_2) new o_2(activity, 1).invoke();
        assertSame(activity.k_3, reporter.executor);

        Object first = new o_2(activity, 5).invoke();
        assertTrue(first instanceof i0_2);
        assertSame(first, new o_2(activity, -1).invoke());

        assertTrue(new o_2(activity, 2).invoke() instanceof k0_2);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
