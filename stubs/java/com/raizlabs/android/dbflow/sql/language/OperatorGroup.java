// Stand-in for DBFlow 4.x (not served by Maven Central): only the members this app calls, working over SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined with AND, in parentheses. An empty group is no condition. */
public class OperatorGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        for (SQLOperator condition : conditions) {
            String text = condition.getQuery();
            if (text.isEmpty()) {
                continue;
            }
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append(text);
        }
        return query.length() > 0 ? "(" + query + ")" : "";
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
