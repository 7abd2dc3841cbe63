// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

/** The FROM part of a query; the table is the model's registered adapter's table. */
public class From<T> {

    private final Select select;
    private final Class<T> table;

    From(Select select, Class<T> table) {
        this.select = select;
        this.table = table;
    }

    /** The conditions are joined with AND. */
    public Where<T> where(SQLOperator... conditions) {
        return new Where<T>(select, table, conditions);
    }
}
