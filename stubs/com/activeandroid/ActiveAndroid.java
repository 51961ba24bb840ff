// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point. {@link #initialize} reads the application's manifest meta-data: AA_DB_NAME (the
 * database file), AA_DB_VERSION (default 1) and AA_MODELS (the comma-separated Model classes
 * whose tables are created with the database). Columns are never added to an existing table, and
 * an upgrade only creates missing tables.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database helper for this application, closing the one of an earlier application (a
     * new test run); the file is opened on first use.
     */
    public static synchronized void initialize(Context context) {
        final List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
        Bundle meta;
        try {
            meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing AA_MODELS makes this line throw; ActiveAndroid instead scans the app's
            // classes for Model subclasses.
            for (String className : meta.getString("AA_MODELS").split(",")) {
                models.add(Class.forName(className.trim(), false, context.getClassLoader())
                        .asSubclass(Model.class));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (sHelper != null) {
            sHelper.close();
        }
        int version = meta.getInt("AA_DB_VERSION", 1);
        sHelper = new SQLiteOpenHelper(context, meta.getString("AA_DB_NAME"), null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> type : models) {
                    db.execSQL(TableInfo.of(type).createSql());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // ActiveAndroid runs the SQL scripts in assets/migrations here; this stub only
                // creates missing tables.
                onCreate(db);
            }
        };
    }

    /** The writable database; throws IllegalStateException before {@link #initialize}. */
    static synchronized SQLiteDatabase getDatabase() {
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
}
