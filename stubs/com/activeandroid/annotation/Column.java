// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column; the column name is the field name. Fields sharing a name in
 * {@link #uniqueGroups()} form one table-level UNIQUE constraint, whose conflict action is the
 * entry of {@link #onUniqueConflicts()} at the same index (SQLite's default, ABORT, when absent).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Only REPLACE here; ActiveAndroid also has ROLLBACK, ABORT, FAIL and IGNORE.
     */
    enum ConflictAction { REPLACE }

    boolean notNull() default false;

    boolean unique() default false;

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};
}
