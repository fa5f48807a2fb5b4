/*
 * Runs TaskRunner built three ways and checks what run leaves behind. Given an activity and a
 * string, it starts a document picker. Given a task, a callback and a handler, it runs the task
 * and posts the outcome to the handler. Given a view, an animation, a callback and an animator, it
 * tags the view and starts the animator.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.emoji2.text.r_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ui.ViewAnimation;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    /**
     * This subclass adds nothing; it gives Robolectric a StorageActivity class to build and set
     * up.
     */
    public static class PickerActivity extends StorageActivity {
    }

    @Test
    public void storageRequestsOpenTheDocumentUi() throws Exception {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A JSON array of extensions asks for a document tree, and both picker requests use
        // request code 6.
        new TaskRunner(activity, "[\"wav\"]").run();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(6, picker.requestCode);

        File file = new File(activity.getFilesDir(), "tone.txt");
        new FileOutputStream(file).close();
        // A path to an existing file asks to create a document titled with the file name. The .txt
        // ending gives the text/plain type.
        new TaskRunner(activity, file.getPath()).run();
        ShadowActivity.IntentForResult save = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("tone.txt", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", save.intent.getType());
        assertEquals(6, save.requestCode);
    }

    @Test
    public void resultIsDeliveredOnTheHandlerAndTheAnimatorStarts() {
        List<Object> results = new ArrayList<>();
        for (Object value : new Object[] {"done", null}) {
            TaskRunner runner = new TaskRunner();
            runner.payload = (async.ResultTask) () -> {
                if (value == null) {
                    // The second task throws, and its callback receives null instead of a result.
                    throw new Exception("failed");
                }
                return value;
            };
            runner.secondary = (async.ResultCallback) results::add;
            runner.target = new Handler(Looper.getMainLooper());
            runner.run();
        }
        // Nothing arrives during run because the outcome is posted to the main-looper handler.
        // Results are delivered in posting order once the looper idles.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", results.get(0));
        assertNull(results.get(1));

        View view = new View(org.robolectric.RuntimeEnvironment.getApplication());
        r_2 callback = new r_2();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        new TaskRunner(view, new ViewAnimation(), callback, animator).run();
        assertSame(callback, view.getTag());
        assertTrue(animator.isStarted());
    }
}
