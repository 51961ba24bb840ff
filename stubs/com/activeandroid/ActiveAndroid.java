// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point. {@link #initialize} reads the application's manifest meta-data: AA_DB_NAME (the
 * database file, a string or a string resource), AA_DB_VERSION (default 1) and AA_MODELS (the
 * comma-separated Model classes whose tables are created with the database). A Model class missing
 * from AA_MODELS still gets its table (CREATE TABLE IF NOT EXISTS) when first used. Columns are
 * never added to an existing table, and an upgrade only creates missing tables.
 */
public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sReady = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database helper for this application; the file is opened on first use. Calling it
     * again with the same application does nothing; with another (a new test run) it starts over.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null && sContext == app) {
            return;
        }
        dispose();
        Bundle meta = null;
        try {
            meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info", e);
        }
        if (meta == null) {
            meta = new Bundle();
        }
        String name = string(app, meta.get("AA_DB_NAME"));
        Object versionValue = meta.get("AA_DB_VERSION");
        int version = versionValue instanceof Number ? ((Number) versionValue).intValue()
                : versionValue != null ? Integer.parseInt(versionValue.toString().trim()) : 1;
        final List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
        String list = string(app, meta.get("AA_MODELS"));
        for (String className : list == null ? new String[0] : list.split(",")) {
            if (className.trim().length() == 0) {
                continue;
            }
            try {
                models.add(Class.forName(className.trim(), false, app.getClassLoader()).asSubclass(Model.class));
            } catch (ClassNotFoundException | ClassCastException e) {
                Log.w(TAG, "AA_MODELS entry skipped: " + className.trim(), e);
            }
        }
        sContext = app;
        sHelper = new SQLiteOpenHelper(app, name != null ? name : "Application.db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> type : models) {
                    db.execSQL(TableInfo.of(type).createSql());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    /** Closes the database and forgets the application; initialize must run again before use. */
    private static synchronized void dispose() {
        if (sHelper != null) {
            try {
                sHelper.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "close failed", e);
            }
        }
        sHelper = null;
        sContext = null;
        sReady.clear();
    }

    /** The writable database; throws IllegalStateException before {@link #initialize}. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The database, with the table of {@code info} created if this is its first use. */
    static synchronized SQLiteDatabase database(TableInfo info) {
        SQLiteDatabase db = getDatabase();
        if (sReady.add(info.mType)) {
            db.execSQL(info.createSql());
        }
        return db;
    }

    /** A meta-data value as text: a String (an "@type/name" reference is resolved) or a resource id. */
    private static String string(Context context, Object value) {
        if (value instanceof Integer) {
            try {
                return context.getString((Integer) value);
            } catch (RuntimeException e) {
                return value.toString();
            }
        }
        if (value instanceof String && ((String) value).startsWith("@")) {
            String ref = ((String) value).substring(1);
            int id = context.getResources().getIdentifier(ref, null, context.getPackageName());
            return id != 0 ? context.getString(id) : null;
        }
        return value != null ? value.toString() : null;
    }
}
