// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application context and one DatabaseDefinition per @Database class. A @Database class
 * extends DatabaseDefinition and registers its tables' adapters in its no-argument constructor.
 */
public final class FlowManager {

    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();

    private FlowManager() {
    }

    /**
     * Call once from Application.onCreate. A second call (a new Application, as in each
     * Robolectric test) closes the databases opened under the previous context.
     */
    public static synchronized void init(Context context) {
        for (DatabaseDefinition definition : databases.values()) {
            definition.close();
        }
        databases.clear();
        FlowManager.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return context;
    }

    /** The definition of the given @Database class, created on first use. */
    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        getContext();
        DatabaseDefinition definition = databases.get(databaseClass);
        if (definition == null) {
            if (!DatabaseDefinition.class.isAssignableFrom(databaseClass)) {
                throw new IllegalArgumentException(databaseClass + " does not extend DatabaseDefinition");
            }
            try {
                definition = (DatabaseDefinition) databaseClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + databaseClass, e);
            }
            databases.put(databaseClass, definition);
        }
        return definition;
    }

    /** The definition that holds the model's table, named by the model's @Table(database=...). */
    public static DatabaseDefinition getDatabaseForTable(Class<?> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(modelClass + " has no @Table annotation");
        }
        return getDatabase(table.database());
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
        if (adapter == null) {
            throw new IllegalArgumentException("No ModelAdapter registered for " + modelClass);
        }
        return adapter;
    }
}
