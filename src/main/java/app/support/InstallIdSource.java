/*
 * The install's id: made once and kept in SharedPreferences.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class InstallIdSource {
    private final Context context;

    public InstallIdSource(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first calls on the same instance cannot each create and store a
     * different id.
     */
    public synchronized String fetch() {
        SharedPreferences preferences = context.getSharedPreferences("install_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the id, so later fetches return the same value.
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
