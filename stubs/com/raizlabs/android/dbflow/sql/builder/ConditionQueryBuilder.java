// Stand-in for DBFlow 2's ConditionQueryBuilder: its conditions joined with AND, values as parameters.
package com.raizlabs.android.dbflow.sql.builder;

public class ConditionQueryBuilder<T> {

    private final Condition[] conditions;

    public ConditionQueryBuilder(Class<T> table, Condition... conditions) {
        this.conditions = conditions;
    }

    public String getQuery() {
        StringBuilder query = new StringBuilder();
        for (Condition condition : conditions) {
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append('`').append(condition.columnName).append("` = ?");
        }
        return query.toString();
    }

    public String[] getArgs() {
        String[] args = new String[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            args[i] = String.valueOf(conditions[i].value);
        }
        return args;
    }
}
