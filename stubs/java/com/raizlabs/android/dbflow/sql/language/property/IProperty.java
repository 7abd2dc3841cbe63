// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column of a model's table. */
public interface IProperty {

    /** The model class whose table holds the column. */
    Class<?> getTable();

    /** The quoted column name, as written in SQL. */
    String getQuery();
}
