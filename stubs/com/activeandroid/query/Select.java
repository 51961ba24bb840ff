// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: {@code new Select().from(Type.class).where("Col = ?", value).execute()}. */
public final class Select {
    /**
     * There is no column list here, unlike ActiveAndroid, whose Select can also name the columns
     * to read.
     */
    public Select() {
    }

    /** All columns of every row of the table of {@code type}, narrowed by where/and. */
    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
