/*
 * The app plugin. Its script name is bssApp.
 */
package core;

import plugin.AndroidPlugin;

import task.TaskActivity;

public final class AppPlugin extends AndroidPlugin {
    public AppPlugin(TaskActivity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return "bssApp";
    }
}
