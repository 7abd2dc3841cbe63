// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** The SELECT part of a query. */
public class Select {

    private final boolean count;
    private final IProperty[] properties;

    Select(boolean count, IProperty[] properties) {
        this.count = count;
        this.properties = properties;
    }

    boolean isCount() {
        return count;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<T>(this, table);
    }

    public String getQuery() {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(property.getQuery());
        }
        String list = columns.length() > 0 ? columns.toString() : "*";
        return count ? "SELECT COUNT(" + list + ")" : "SELECT " + list;
    }
}
