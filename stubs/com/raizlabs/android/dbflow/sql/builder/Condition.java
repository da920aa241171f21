// Stand-in for DBFlow 2's Condition: one "column = value" term; the value goes in as an SQL parameter.
package com.raizlabs.android.dbflow.sql.builder;

public class Condition {

    final String columnName;

    Object value;

    private Condition(String columnName) {
        this.columnName = columnName;
    }

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    public Condition is(Object value) {
        this.value = value;
        return this;
    }
}
