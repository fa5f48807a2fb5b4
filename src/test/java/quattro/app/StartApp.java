package quattro.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plugin.AndroidPlugin;

/**
 * Starts the app as its host does here: Robolectric launches the main activity, and this prints
 * what it set up. An example, not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        BossAppMainActivity activity = Robolectric.buildActivity(BossAppMainActivity.class).setup().get();
        System.out.println("Started " + activity.getLocalClassName());
        View root = (View) activity.mainWebView.getParent();
        System.out.println("Layout: " + root.getClass().getSimpleName() + " @id/"
                + activity.getResources().getResourceEntryName(root.getId()) + " holding the main web view");
        System.out.println("Page: " + shadowOf(activity.mainWebView).getLastLoadedUrl());
        for (Object plugin : activity.plugins) {
            System.out.println("Plugin: $$" + ((AndroidPlugin) plugin).getName());
        }
    }
}
