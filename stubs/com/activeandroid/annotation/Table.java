// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Model subclass as stored in the SQLite table {@link #name()}. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * There is no id() here, unlike ActiveAndroid; the key column is always Id.
     */
    String name();
}
