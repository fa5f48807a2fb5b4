/*
 * The SQLite event store: transport contexts with their next call time, and the events stored for
 * each context until they are uploaded.
 */
package events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import common.NextCallUpdate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sync.GuardedTask;

import transport.Event;
import transport.TransportContext;

public final class EventDatabase extends SQLiteOpenHelper implements EventStorage {
    public EventDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A context is identified by backend_name, priority ordinal and encoded extras together;
        // next_request_ms starts at 0.
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, extras TEXT, next_request_ms INTEGER NOT NULL DEFAULT 0)");
        // Each event row points at its context's _id and holds the JSON text built by persist;
        // num_attempts keeps its default here.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL,"
                + " payload TEXT NOT NULL, num_attempts INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper caches the opened database, so repeated calls share one connection, and
        // a transaction from runGuarded covers them.
        return getWritableDatabase();
    }

    /** The ids as an SQL list: "(1, 2, 3)". */
    public static String toIdList(Iterable ids) {
        // Trace for ids 4 and 9: "(" then "4", then ", 9" and ")", giving "(4, 9)"; no ids gives
        // "()".
        StringBuilder list = new StringBuilder("(");
        for (Object id : ids) {
            // A length above 1 means an id is already listed, so only ids after the first get a
            // separator.
            if (list.length() > 1) {
                list.append(", ");
            }
            list.append(id);
        }
        return list.append(')').toString();
    }

    /** The context's extras as stored and handed to upload jobs: Base64 text, null for none. */
    public static String encodeExtras(TransportContext context) {
        // NO_WRAP adds no line breaks, so equal extras give the same text for the equality match
        // in findContextId.
        return context.extras == null ? null : Base64.encodeToString(context.extras, Base64.NO_WRAP);
    }

    public static byte[] decodeExtras(String extras) {
        return extras == null ? null : Base64.decode(extras, Base64.NO_WRAP);
    }

    public static Long findContextId(SQLiteDatabase database, TransportContext context) {
        String extras = encodeExtras(context);
        String backend = context.backendName;
        // Priority is stored by ordinal, so reordering the Priority constants changes which stored
        // rows match.
        String priority = String.valueOf(context.priority.ordinal());
        // SQL "extras = NULL" never matches, so a context without extras needs the IS NULL form.
        Cursor cursor = extras == null
                ? database.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?"
                        + " AND extras IS NULL", new String[] {backend, priority})
                : database.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?"
                        + " AND extras = ?", new String[] {backend, priority, extras});
        try {
            // Only the first matching row is read; null tells callers the context is not stored.
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The context's id, inserting the context when it is not stored yet. */
    public static long ensureContextId(SQLiteDatabase database, TransportContext context) {
        Long id = findContextId(database, context);
        if (id != null) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put("backend_name", context.backendName);
        values.put("priority", context.priority.ordinal());
        values.put("extras", encodeExtras(context));
        // Returns the new row's id, which SQLiteDatabase.insert gives as -1 on failure.
        return database.insert("transport_contexts", null, values);
    }

    public void runInTransaction(NextCallUpdate update) {
        // Runs the find-or-insert and the update in one transaction, so they commit together.
        runGuarded(() -> {
            update.apply(getDatabase());
            return null;
        });
    }

    /** Runs the task's create() in one transaction. */
    public Object runGuarded(GuardedTask task) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            Object result = task.create();
            // Only reached when create returns; if it throws, endTransaction rolls everything back
            // and the exception propagates.
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /** Stores the event, its payload and metadata as one JSON text, for the context. */
    public long persist(TransportContext context, Event event) {
        SQLiteDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        // Inserts the context row if needed, so the event's context_id has a row to refer to.
        values.put("context_id", ensureContextId(database, context));
        try {
            // The stored text is an object with "payload" and "metadata" keys, the metadata as a
            // nested object.
            values.put("payload", new JSONObject().put("payload", event.payload)
                    .put("metadata", new JSONObject(event.metadata)).toString());
        } catch (JSONException e) {
            // Turns the checked JSON failure into an unchecked one, so callers need no handler.
            throw new IllegalArgumentException(e);
        }
        return database.insert("events", null, values);
    }

    /** The stored payloads of the context's events by id, oldest first. */
    public LinkedHashMap<Long, String> loadBatch(TransportContext context) {
        LinkedHashMap<Long, String> batch = new LinkedHashMap<>();
        SQLiteDatabase database = getDatabase();
        Long contextId = findContextId(database, context);
        // An unknown context has no events, so the events table is not queried.
        if (contextId == null) {
            return batch;
        }
        // Ascending _id order; the linked map keeps that order for the caller.
        Cursor cursor = database.rawQuery("SELECT _id, payload FROM events WHERE context_id = ? ORDER BY _id",
                new String[] {contextId.toString()});
        try {
            while (cursor.moveToNext()) {
                batch.put(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return batch;
    }

    /** The contexts that have stored events. */
    public List<TransportContext> loadActiveContexts() {
        List<TransportContext> contexts = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT backend_name, priority, extras FROM transport_contexts"
                + " WHERE _id IN (SELECT context_id FROM events)", null);
        try {
            while (cursor.moveToNext()) {
                // Column 1 holds the priority ordinal, mapped back through Priority.values();
                // column 2 is decoded from Base64, and null stays null.
                contexts.add(new TransportContext(cursor.getString(0), decodeExtras(cursor.getString(2)),
                        model.Priority.values()[cursor.getInt(1)]));
            }
        } finally {
            cursor.close();
        }
        return contexts;
    }

    /** When the context may next be called, 0 when it is not stored. */
    public long getNextCallTime(TransportContext context) {
        SQLiteDatabase database = getDatabase();
        Long contextId = findContextId(database, context);
        if (contextId == null) {
            // 0 for an unknown context matches the column's default for a stored context.
            return 0;
        }
        Cursor cursor = database.rawQuery("SELECT next_request_ms FROM transport_contexts WHERE _id = ?",
                new String[] {contextId.toString()});
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
