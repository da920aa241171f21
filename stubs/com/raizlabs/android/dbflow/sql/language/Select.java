// Stand-in for DBFlow 2's Select: "SELECT *" or, after count(), "SELECT COUNT(*)".
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    private String columns = "*";

    public Select count() {
        columns = "COUNT(*)";
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(columns, table);
    }
}
