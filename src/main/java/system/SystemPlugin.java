/*
 * The system plugin. Its script name is bssSystem.
 */
package system;

import plugin.AndroidPlugin;

import task.TaskActivity;

public final class SystemPlugin extends AndroidPlugin {
    public SystemPlugin(TaskActivity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return "bssSystem";
    }
}
