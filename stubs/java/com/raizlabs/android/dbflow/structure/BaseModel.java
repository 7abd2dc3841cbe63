// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Superclass of a @Table model; it has no fields, so Gson sees only the model's own. */
public class BaseModel {

    /** Inserts or updates this model's row through its class's registered adapter. */
    @SuppressWarnings("unchecked")
    public boolean save(DatabaseWrapper wrapper) {
        ModelAdapter<BaseModel> adapter = (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
        return adapter.save(this, wrapper);
    }
}
