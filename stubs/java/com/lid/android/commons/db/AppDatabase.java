// Stand-in for the app maker's "commons" library (com.lid.android.commons), which is not
// available from any registry. Written from the app's callers.
package com.lid.android.commons.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's SQLite databases. The scheme is created from a {@link RawResourceSchemeLoader}
 * the first time a database is opened.
 */
public final class AppDatabase {

    private static final int VERSION = 1;

    private static final Map<String, Helper> helpers = new HashMap<String, Helper>();
    private static Helper current;

    private AppDatabase() {
    }

    public static synchronized void init(Context context, String dbName, RawResourceSchemeLoader loader) {
        Helper helper = helpers.get(dbName);
        // A helper serves one application (process); a new one gets its own.
        if (helper == null || helper.context != context.getApplicationContext()) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(context.getApplicationContext(), dbName, loader);
            helpers.put(dbName, helper);
        }
        current = helper;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (current == null) {
            throw new IllegalStateException("AppDatabase.init() was not called");
        }
        return current.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;
        private final RawResourceSchemeLoader loader;

        Helper(Context context, String name, RawResourceSchemeLoader loader) {
            super(context, name, null, VERSION);
            this.context = context;
            this.loader = loader;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : loader.loadStatements(context)) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
