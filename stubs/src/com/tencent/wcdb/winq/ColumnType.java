// Stand-in for WCDB 2.x com.tencent.wcdb.winq.ColumnType.
package com.tencent.wcdb.winq;

public enum ColumnType {
    Null(""), Integer("INTEGER"), Float("REAL"), Text("TEXT"), BLOB("BLOB");

    private final String sql;

    ColumnType(String sql) {
        this.sql = sql;
    }

    public String getDescription() {
        return sql;
    }
}
