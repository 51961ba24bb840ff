// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT on one model table. Each where/and clause is wrapped in parentheses and joined with
 * AND. Each {@code ?} takes the next argument, bound as a string; a null argument is written as
 * the SQL literal NULL, so {@code "Col = ?"} with null matches nothing, as SQL says.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(');
        int next = 0;
        for (char c : clause.toCharArray()) {
            if (c == '?') {
                Object arg = args[next++];
                if (arg == null) {
                    mWhere.append("NULL");
                    continue;
                }
                mArgs.add(arg.toString());
            }
            mWhere.append(c);
        }
        mWhere.append(')');
        return this;
    }

    /** Every matching row, in table order; an empty list when none match. */
    public <T extends Model> List<T> execute() {
        // ActiveAndroid's From also offers orderBy, groupBy, limit and joins; this stub has none
        // of them.
        return TableInfo.of(mType).select(mWhere.toString(), mArgs.toArray(new String[0]), null);
    }

    /** The first matching row, or null when none match. */
    public <T extends Model> T executeSingle() {
        List<T> rows = TableInfo.of(mType).select(mWhere.toString(), mArgs.toArray(new String[0]), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
