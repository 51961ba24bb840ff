// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal: the table of one Model class (from {@code @Table}) and its columns (every
 * {@code @Column} field of the class and of its superclasses below Model, named after the field).
 * Public only so the query package can use {@link #of} and {@link #select}.
 * Stored types (those the models have): String TEXT; boolean INTEGER 0/1; long/Long INTEGER;
 * java.util.Date INTEGER epoch milliseconds. Other field types are refused when the class is
 * first used.
 */
public final class TableInfo {
    private static final Map<Class<? extends Model>, TableInfo> CACHE =
            new ConcurrentHashMap<Class<? extends Model>, TableInfo>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final List<Field> mFields = new ArrayList<Field>();

    public static TableInfo of(Class<? extends Model> type) {
        return CACHE.computeIfAbsent(type, TableInfo::new);
    }

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        mType = type;
        mName = table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                    sqlType(f);
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            mFields.addAll(0, own);
        }
    }

    /** CREATE TABLE IF NOT EXISTS statement, with the implicit Id primary key. */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(mName))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        Map<String, Column.ConflictAction> actions = new LinkedHashMap<String, Column.ConflictAction>();
        for (Field f : mFields) {
            Column col = f.getAnnotation(Column.class);
            sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f));
            if (col.notNull()) {
                sql.append(" NOT NULL");
            }
            if (col.unique()) {
                sql.append(" UNIQUE");
            }
            String[] names = col.uniqueGroups();
            for (int i = 0; i < names.length; i++) {
                if (!groups.containsKey(names[i])) {
                    groups.put(names[i], new ArrayList<String>());
                }
                groups.get(names[i]).add(q(f.getName()));
                if (i < col.onUniqueConflicts().length) {
                    actions.put(names[i], col.onUniqueConflicts()[i]);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue())).append(')');
            if (actions.containsKey(group.getKey())) {
                sql.append(" ON CONFLICT ").append(actions.get(group.getKey()).name());
            }
        }
        return sql.append(')').toString();
    }

    Long save(Model model) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Field f : mFields) {
                put(values, q(f.getName()), f.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (model.mId == null) {
            // insert() logs and returns -1 on a constraint failure instead of throwing.
            long id = db.insert(q(mName), "Id", values);
            if (id != -1) {
                model.mId = id;
            }
        } else {
            db.update(q(mName), values, "Id = ?", new String[] {model.mId.toString()});
        }
        return model.mId;
    }

    void delete(Model model) {
        if (model.mId != null) {
            ActiveAndroid.getDatabase().delete(q(mName), "Id = ?", new String[] {model.mId.toString()});
        }
    }

    /** Rows matching {@code where} (empty for all), loaded into new instances; limit may be null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> select(String where, String[] args, String limit) {
        String sql = "SELECT * FROM " + q(mName) + (where.length() > 0 ? " WHERE " + where : "")
                + (limit != null ? " LIMIT " + limit : "");
        List<T> rows = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** A new instance from the current row; NULL columns leave the field's default in place. */
    private Model load(Cursor cursor) {
        try {
            Constructor<? extends Model> ctor = mType.getDeclaredConstructor();
            ctor.setAccessible(true);
            // Each row gives a new instance in this stub, unlike ActiveAndroid, which reuses the
            // object it has already cached for that class and id and only reloads its fields.
            Model model = ctor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field f : mFields) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                Object value;
                if (t == String.class) {
                    value = cursor.getString(i);
                } else if (t == boolean.class) {
                    value = cursor.getLong(i) != 0;
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(i);
                } else {
                    value = new Date(cursor.getLong(i));
                }
                f.set(model, value);
            }
            return model;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalStateException("cannot load a row of " + mType.getName()
                    + " (it needs a no-argument constructor)", e);
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, (String) value);
        }
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) {
            return "TEXT";
        }
        if (t == boolean.class || t == long.class || t == Long.class || t == Date.class) {
            return "INTEGER";
        }
        // This stub refuses any other field type, unlike ActiveAndroid, which also maps the other
        // primitives and their boxed types, enums and Model references to columns.
        throw new IllegalArgumentException("unsupported column type " + t.getName() + " for " + f);
    }

    private static String q(String name) {
        return '"' + name + '"';
    }
}
