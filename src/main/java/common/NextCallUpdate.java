/*
 * Stores when a transport context may next be called.
 */
package common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import events.EventDatabase;

import transport.TransportContext;

public final class NextCallUpdate {
    public final long nextCallTime;
    public final TransportContext context;

    public NextCallUpdate(long nextCallTime, TransportContext context) {
        this.nextCallTime = nextCallTime;
        this.context = context;
    }

    /**
     * Writes nextCallTime into the context's row.
     */
    public void apply(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("next_request_ms", nextCallTime);
        // Finds the context's row first, or inserts it if missing, so the update below has a row
        // to change.
        long contextId = EventDatabase.ensureContextId(database, context);
        database.update("transport_contexts", values, "_id = ?", new String[] {String.valueOf(contextId)});
    }
}
