/*
 * The utility plugin. Its script name is bssUtil.
 */
package util;

import plugin.AndroidPlugin;

import task.TaskActivity;

public final class UtilPlugin extends AndroidPlugin {
    public UtilPlugin(TaskActivity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return "bssUtil";
    }
}
