/*
 * Base of the activities that open folders and save files through the system's document UI.
 */
package app.task;

import androidx.activity.q_2;

public abstract class StorageActivity extends q_2 {
}
