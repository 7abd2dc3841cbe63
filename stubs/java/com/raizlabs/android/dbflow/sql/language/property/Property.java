// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/** A column holding values of type T; eq builds a condition on it. */
public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    /** column = value, or column IS NULL for null. */
    public Operator<T> eq(T value) {
        return new Operator<T>(getQuery(), value);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
