// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Work run inside DatabaseDefinition.executeTransaction. */
public interface ITransaction {
    void execute(DatabaseWrapper databaseWrapper);
}
