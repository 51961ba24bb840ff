// A small stand-in for the ActiveAndroid ORM library, written for this app: only what the app calls.
package com.activeandroid;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored classes: a subclass carries {@code @Table} and {@code @Column} fields and
 * gets an implicit {@code Id} primary key. Model is deliberately not Serializable: a Serializable
 * subclass keeps its columns through serialization, but the id is not written and comes back null
 * (this class's no-argument constructor runs again on the copy).
 */
public abstract class Model {
    /** Row id, null until saved or when the object was not loaded from the database. */
    Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when the id is null (setting the id on success; a constraint failure leaves
     * it null and does not throw), otherwise updates the row with this id. Returns the id.
     */
    public Long save() {
        return TableInfo.of(getClass()).save(this);
    }

    /** Deletes the row with this id; does nothing when the id is null. The id is kept. */
    public void delete() {
        TableInfo.of(getClass()).delete(this);
    }

    /** Rows of {@code type} whose column {@code foreignKey} holds this id; empty when unsaved. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        if (mId == null) {
            return new ArrayList<T>();
        }
        return new Select().from(type).where(foreignKey + " = ?", mId).execute();
    }

    /** Equal when both are the same class with the same non-null id; otherwise only to itself. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (mId == null || other == null || other.getClass() != getClass()) {
            return false;
        }
        return mId.equals(((Model) other).mId);
    }

    /** Changes when the id is first set by save(), like equals. */
    @Override
    public int hashCode() {
        return mId == null ? System.identityHashCode(this) : 31 * getClass().hashCode() + mId.hashCode();
    }

}
