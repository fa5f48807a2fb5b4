/*
 * Drives the file-open panel under Robolectric. Each test builds a small tree of files in the
 * app's external files directory and launches the panel with an initial-directory extra and a
 * filter extra. It then clicks rows, the up button, the back key and the cancel button, and checks
 * the shown path, the listed names and the result handed back. The open helper recreates the same
 * tree before each launch, so neither test depends on the other having run.
 */
package quattro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenPanelActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The panel shows this directory as "/"; the last check of the second test shows that an
     * initial directory outside it falls back to "/".
     */
    private final File root = context.getExternalFilesDir(null);

    private OpenPanelActivity open(String initDir, String filter) throws Exception {
        // "b/c" is made first so that the directory "b" exists before "b/x.txt" is created;
        // createNewFile would throw otherwise.
        new File(root, "b/c").mkdirs();
        // The mixed-case "tsl" names and the ".txt" files test the filter: with ["TSL"], both
        // z.tsl and A.TSL are listed while c.txt is left out, so the extension match ignores case.
        for (String name : new String[] {"z.tsl", "A.TSL", "c.txt", "b/x.txt"}) {
            new File(root, name).createNewFile();
        }
        Intent intent = new Intent(context, OpenPanelActivity.class)
                .putExtra("initDir", initDir).putExtra("filter", filter);
        // setup() takes the activity through create, start and resume, so the list is already
        // filled when it is returned.
        return Robolectric.buildActivity(OpenPanelActivity.class, intent).setup().get();
    }

    private static void click(OpenPanelActivity panel, int position) {
        // Rows are chosen only by position; the clicked view is null and the id is 0.
        panel.fileList.performItemClick(null, position, 0);
    }

    @Test
    public void browsesFromTheRootAndReturnsTheTappedFile() throws Exception {
        OpenPanelActivity panel = open(null, "[\"TSL\"]");
        // Directories come first, with a trailing slash, and then the matching files.
        assertEquals(Arrays.asList("b/", "A.TSL", "z.tsl"), panel.entryNames);
        assertEquals("/", panel.pathView.getText().toString());
        assertEquals(View.INVISIBLE, panel.upButton.getVisibility());

        // Row 0 is "b/"; inside it only "c/" is listed, because x.txt fails the filter.
        click(panel, 0);
        assertEquals("/b/", panel.pathView.getText().toString());
        assertEquals(Arrays.asList("c/"), panel.entryNames);
        panel.upButton.performClick();
        assertEquals(3, panel.entryNames.size());
        // This enters "/b/" again. The two back presses are both consumed: the path ends at "/"
        // and the panel doesn't finish, so back at the root doesn't close it.
        click(panel, 0);
        assertTrue(panel.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(panel.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("/", panel.pathView.getText().toString());
        assertFalse(panel.isFinishing());

        // At the root, row 1 is A.TSL. Tapping a file finishes with RESULT_OK and a file: Uri of
        // its absolute path.
        click(panel, 1);
        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "A.TSL")), shadowOf(panel).getResultIntent().getData());
    }

    @Test
    public void opensAtInitDirUnderTheRootOnlyAndShowsAllFilesForBadFilter() throws Exception {
        // An absolute path inside the root is shown relative to it as "/b/". "[tsl" doesn't parse
        // as an array, so every file is listed, x.txt included.
        OpenPanelActivity panel = open(new File(root, "b").getPath(), "[tsl");
        assertEquals("/b/", panel.pathView.getText().toString());
        assertEquals(Arrays.asList("c/", "x.txt"), panel.entryNames);
        assertEquals(View.VISIBLE, panel.upButton.getVisibility());
        // button1 cancels the panel, which finishes with RESULT_CANCELED and no chosen file.
        panel.findViewById(jp.co.roland.BossKatana3Editor.R.id.button1).performClick();
        assertTrue(panel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(panel).getResultCode());

        // The internal files directory is outside the external root, so the panel opens at "/"; a
        // null filter is also accepted.
        assertEquals("/", open(context.getFilesDir().getPath(), null).pathView.getText().toString());
    }
}
