// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

/** A condition usable in where(...). */
public interface SQLOperator {

    /** The condition as SQL text, or "" for no condition. */
    String getQuery();
}
