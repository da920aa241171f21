// Stand-in for DBFlow 2's From: the table part of a query, run through Where.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

import java.util.List;

public class From<T> {

    private final String columns;

    final Class<T> table;

    From(String columns, Class<T> table) {
        this.columns = columns;
        this.table = table;
    }

    String getQuery() {
        return "SELECT " + columns + " FROM `" + FlowManager.getModelAdapter(table).getTableName() + "`";
    }

    public Where<T> where() {
        return new Where<>(this, null);
    }

    public Where<T> where(ConditionQueryBuilder<T> conditions) {
        return new Where<>(this, conditions);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public long count() {
        return where().count();
    }
}
