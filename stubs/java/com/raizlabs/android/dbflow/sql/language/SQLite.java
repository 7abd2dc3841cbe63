// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Starts a query: SQLite.select().from(Model.class).where(...). */
public final class SQLite {

    private SQLite() {
    }

    /** SELECT of the given columns, or of every column when none is given. */
    public static Select select(IProperty... properties) {
        return new Select(false, properties);
    }

    /** SELECT COUNT of the given columns, or COUNT(*) when none is given. */
    public static Select selectCountOf(IProperty... properties) {
        return new Select(true, properties);
    }
}
