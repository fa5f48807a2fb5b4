/*
 * Base of the activities that open folders and save files through the system's document UI.
 */
package app.task;

import androidx.activity.ComponentActivity;

public abstract class StorageActivity extends ComponentActivity {
}
