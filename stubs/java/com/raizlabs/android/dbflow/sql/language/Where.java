// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/** A whole query, run against the model's database. */
public class Where<T> {

    private final Select select;
    private final Class<T> table;
    private final SQLOperator[] conditions;

    Where(Select select, Class<T> table, SQLOperator[] conditions) {
        this.select = select;
        this.table = table;
        this.conditions = conditions;
    }

    public String getQuery() {
        StringBuilder query = new StringBuilder(select.getQuery())
                .append(" FROM ").append(FlowManager.getModelAdapter(table).getTableName());
        String where = groupOf(conditions).getQuery();
        if (!where.isEmpty()) {
            query.append(" WHERE ").append(where);
        }
        return query.toString();
    }

    private static SQLOperator groupOf(SQLOperator[] conditions) {
        OperatorGroup group = OperatorGroup.clause();
        for (SQLOperator condition : conditions) {
            group.and(condition);
        }
        return group;
    }

    /** The first matching row as a model, or null when none matches. */
    public T querySingle() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        DatabaseWrapper wrapper = FlowManager.getDatabaseForTable(table).getWritableDatabase();
        FlowCursor cursor = wrapper.rawQuery(getQuery() + " LIMIT 1", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** Whether a row matches (for a count query: whether the count is above 0). */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = wrapper.rawQuery(getQuery(), null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return !select.isCount() || cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
