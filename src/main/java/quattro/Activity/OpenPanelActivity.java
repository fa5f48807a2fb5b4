/*
 * Shows a file browser confined to the app's external files directory, or to its internal files
 * directory when no external one exists. pathStack holds the absolute paths from that root down to
 * the directory on screen, each ending in a slash, and refreshList always lists the last one. The
 * up button and the back key pop one level. The optional JSON filter extra limits which plain
 * files appear, while directories always appear.
 */
package quattro.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import app.task.WindowInsetsListener;
import app.task.ItemClickListener;
import app.task.FileOrderComparator;
import app.task.PanelClickListener;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.roland.BossKatana3Editor.R;

import viewhelper.ViewInsets;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenPanelActivity extends BaseActivity {
    public static final int MODE_DEFAULT = 0;

    /**
     * Extensions to show, compared without regard to case; null or empty shows every file.
     */
    public JSONArray extensionFilter = null;
    /**
     * fileEntries and entryNames are filled together, so index i in both names the same File.
     */
    public ArrayList fileEntries = null;
    public ArrayList entryNames = null;
    public ArrayList pathStack = null;

    public TextView pathView = null;
    public ListView fileList = null;
    public ImageView upButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.open_panel);
        View mainView = findViewById(R.id.main);
        WindowInsetsListener insetsListener = new WindowInsetsListener(1);
        ViewInsets.setInsetsListener(mainView, insetsListener);

        Intent intent = getIntent();
        String filterStr = intent.getStringExtra("filter");
        if (filterStr != null) {
            try {
                // Malformed JSON is ignored and leaves extensionFilter null, which turns filtering
                // off.
                extensionFilter = new JSONArray(filterStr);
            } catch (JSONException e) {};
        }

        File fileDir = getExternalFilesDir(null);
        if (fileDir == null) fileDir = getFilesDir();
        String baseDir = fileDir.getAbsolutePath();

        pathStack = new ArrayList();

        String rootDir = baseDir + "/";
        // Index 0 is the root, so the stack is never empty and refreshList can always read its
        // last element.
        pathStack.add(rootDir);
        String initDir = intent.getStringExtra("initDir");
        if (initDir != null && !initDir.isEmpty()) {
            File file = new File(initDir);
            if (file.exists() && file.isDirectory()) {
                String path = file.getAbsolutePath();
                // initDir is honoured only when it exists as a directory and its absolute path
                // starts with the base path; otherwise the list opens at the root.
                if (path.startsWith(baseDir)) {
                    // Example: base /x/files and initDir /x/files/a/b give the tokens "", a and b.
                    // The empty token is skipped, and the stack becomes /x/files/, /x/files/a/,
                    // /x/files/a/b/.
                    String[] tokens = path.substring(baseDir.length()).split("\\/");
                    String dir = baseDir + "/";
                    for (int i = 0; i < tokens.length; i++) {
                        if (tokens[i].isEmpty()) continue;
                        dir += tokens[i] + "/";
                        pathStack.add(dir);
                    }
                }
            }
        }

        pathView = (TextView)findViewById(R.id.textView1);

        upButton = (ImageView)findViewById(R.id.imageView2);
        upButton.setOnClickListener(new PanelClickListener(this, 0));

        Button closeButton = (Button)findViewById(R.id.button1);
        closeButton.setOnClickListener(new PanelClickListener(this, 1));

        fileList = (ListView)findViewById(R.id.listView1);
        fileList.setOnItemClickListener(new ItemClickListener(1, this));

        refreshList();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pops one level but is always consumed, so at the root it does nothing instead
            // of closing the activity. Other keys return false without reaching the superclass.
            if (pathStack.size() > 1) {
                pathStack.remove(pathStack.size() - 1);
                refreshList();
            }

            return true;
        }

        return false;
    }

    public final void refreshList() {
        fileEntries = new ArrayList();
        entryNames = new ArrayList();

        String path = (String)pathStack.get(pathStack.size() - 1);
        // Shows the path relative to the root while keeping its leading slash: root /x/files/ has
        // length 9, so /x/files/a/ is shown as /a/.
        pathView.setText(path.substring(((String)pathStack.get(0)).length() - 1));

        File file = new File(path);
        File[] files = file.listFiles();
        // listFiles returns null when the path cannot be listed, which leaves the list empty.
        if (files != null) {
            // sort files and directories
            List sortedFiles = Arrays.asList(files);
            Collections.sort(sortedFiles, new FileOrderComparator(0));
            Iterator iterator = sortedFiles.iterator();
            while (iterator.hasNext()) {
                File entry = (File)iterator.next();
                if (entry.isDirectory()) {
                    fileEntries.add(entry);
                    entryNames.add(entry.getName() + "/");
            } else {
                if (extensionFilter == null || extensionFilter.length() <= 0) {
                    fileEntries.add(entry);
                    entryNames.add(entry.getName());
                } else {
                    String filename = entry.getName();
                    int delimPos = filename.lastIndexOf(".");
                    String ext = "";
                    // Only a dot after the first character starts an extension. So .hidden has
                    // none and cannot match a non-empty filter entry, while Song.TSL matches tsl.
                    if (delimPos > 0) {
                        ext = filename.substring(delimPos + 1);
                    }

                    for (int i = 0; i < extensionFilter.length(); i++) {
                        try {
                            String filterExt = extensionFilter.getString(i);
                            if (ext.equalsIgnoreCase(filterExt)) {
                                fileEntries.add(entry);
                                entryNames.add(entry.getName());
                                // Stopping at the first match keeps a file from being added twice
                                // when the filter repeats an extension.
                                break;   
                            }
                    } catch (JSONException ex) {
                    }
                }
            }
            }
        }
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                (String[]) entryNames.toArray(new String[0]));
        fileList.setAdapter(arrayAdapter);
        // Going up is offered only below the root.
        upButton.setVisibility((pathStack.size() > 1) ? View.VISIBLE : View.INVISIBLE);
    }
}
