/*
 * Stand-in for SquiDB's AbstractModel (com.yahoo.squidb.data.AbstractModel), which the app's
 * sources call under the obfuscated name com.e.a.a.a_2, with its Parcelable creator a_2.b_2
 * (ModelCreator). SquiDB is served by no registry, so this stand-in is written from the app's
 * callers (db/tables/*, the DAOs and list screens) and keeps their names.
 *
 * A model holds the values read from the database and, apart from them, the values set since
 * (the changes that persist writes). a(property) reads a value: the set value, else the read
 * one, else the default from a(); b(property, value) sets one. a(cursor) (also readFromCursor,
 * populateFrom and fromCursor, names the app's callers use) loads the cursor's current row and
 * drops earlier values. e() is a deep copy.
 */
package com.e.a.a;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.e.a.b.i;
import com.e.a.b.o;

import java.lang.reflect.Array;

public abstract class a_2 implements Parcelable, Cloneable {

    private ContentValues values = new ContentValues();
    private ContentValues setValues = new ContentValues();

    /** The default values of every instance of the model class (may be empty). */
    public abstract ContentValues a();

    /** The value of property: set, else read from the database, else its default, else null. */
    public <T> T a(o<T> property) {
        String key = property.d();
        if (setValues.containsKey(key)) {
            return property.cast(setValues.get(key));
        }
        if (values.containsKey(key)) {
            return property.cast(values.get(key));
        }
        ContentValues defaults = a();
        if (defaults != null && defaults.containsKey(key)) {
            return property.cast(defaults.get(key));
        }
        // Returns null here, unlike SquiDB's AbstractModel, which throws
        // UnsupportedOperationException when a property has no set, read or default value.
        return null;
    }

    /** Sets property to value (null stores SQL NULL); the change is written by the next persist. */
    public <T> void b(o<T> property, T value) {
        property.put(setValues, value);
    }

    /** Replaces this model's values with the columns of the cursor's current row. */
    public void a(c_2<?> cursor) {
        values = new ContentValues();
        setValues = new ContentValues();
        for (i<?> field : cursor.fields()) {
            if (field instanceof o) {
                ((o<?>) field).readFrom(cursor, values);
            }
        }
    }

    /** Same as a(cursor). */
    public void readFromCursor(c_2<?> cursor) {
        a(cursor);
    }

    /** Same as a(cursor). */
    public void populateFrom(c_2<?> cursor) {
        a(cursor);
    }

    /** Same as a(cursor). */
    public void fromCursor(c_2<?> cursor) {
        a(cursor);
    }

    /** A copy of this model with its own copies of the read and set values. */
    public a_2 e() {
        try {
            a_2 copy = (a_2) super.clone();
            copy.values = new ContentValues(values);
            copy.setValues = new ContentValues(setValues);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values set since the model was read or last persisted. */
    ContentValues changes() {
        return setValues;
    }

    /** After a write: the set values become read values, and the row id is recorded. */
    void markSaved(String rowIdColumn, long rowId) {
        values.putAll(setValues);
        setValues = new ContentValues();
        values.put(rowIdColumn, rowId);
    }

    /** Drops the value of column from both the read and the set values. */
    void clear(String column) {
        values.remove(column);
        setValues.remove(column);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
        dest.writeParcelable(setValues, flags);
    }

    /**
     * Parcelable.Creator for a model class: makes an instance with the public no-argument
     * constructor and restores the read and set values written by writeToParcel.
     */
    public static class b_2<T extends a_2> implements Parcelable.Creator<T> {

        private final Class<T> modelClass;

        public b_2(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        @Override
        public T createFromParcel(Parcel source) {
            T model;
            try {
                model = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
            }
            ContentValues read = source.readParcelable(ContentValues.class.getClassLoader());
            ContentValues set = source.readParcelable(ContentValues.class.getClassLoader());
            a_2 target = model;
            target.values = read == null ? new ContentValues() : read;
            target.setValues = set == null ? new ContentValues() : set;
            return model;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(modelClass, size);
        }
    }
}
