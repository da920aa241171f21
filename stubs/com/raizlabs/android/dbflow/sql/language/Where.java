// Stand-in for DBFlow 2's Where: conditions, ORDER BY and LIMIT, run on the SQLite database with
// the values as parameters; rows are read back through the model's adapter.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Where<T> {

    private final From<T> from;

    private final ConditionQueryBuilder<T> conditions;

    private String orderBy;

    private Object limit;

    Where(From<T> from, ConditionQueryBuilder<T> conditions) {
        this.from = from;
        this.conditions = conditions;
    }

    public Where<T> limit(Object limit) {
        this.limit = limit;
        return this;
    }

    public Where<T> orderBy(boolean ascending, String... columns) {
        StringBuilder order = new StringBuilder();
        for (String column : columns) {
            if (order.length() > 0) {
                order.append(", ");
            }
            order.append('`').append(column).append('`');
        }
        orderBy = order.append(ascending ? " ASC" : " DESC").toString();
        return this;
    }

    private String getQuery() {
        StringBuilder query = new StringBuilder(from.getQuery());
        if (conditions != null) {
            query.append(" WHERE ").append(conditions.getQuery());
        }
        if (orderBy != null) {
            query.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            query.append(" LIMIT ?");
        }
        return query.toString();
    }

    private String[] getArgs() {
        List<String> args = new ArrayList<>();
        if (conditions != null) {
            args.addAll(Arrays.asList(conditions.getArgs()));
        }
        if (limit != null) {
            args.add(String.valueOf(limit));
        }
        return args.toArray(new String[args.size()]);
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> models = new ArrayList<>();
        Cursor cursor = FlowManager.getDatabase().rawQuery(getQuery(), getArgs());
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public boolean hasData() {
        Cursor cursor = FlowManager.getDatabase().rawQuery(getQuery(), getArgs());
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public long count() {
        return DatabaseUtils.longForQuery(FlowManager.getDatabase(), getQuery(), getArgs());
    }
}
