// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.DatabaseUtils;

/** column = value. Numbers are written as they are, booleans as 1/0, anything else as a quoted string. */
public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final T value;

    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    public T value() {
        return value;
    }

    @Override
    public String getQuery() {
        if (value == null) {
            return columnName + " IS NULL";
        }
        String literal;
        if (value instanceof Number) {
            literal = value.toString();
        } else if (value instanceof Boolean) {
            literal = (Boolean) value ? "1" : "0";
        } else {
            literal = DatabaseUtils.sqlEscapeString(value.toString());
        }
        return columnName + "=" + literal;
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
