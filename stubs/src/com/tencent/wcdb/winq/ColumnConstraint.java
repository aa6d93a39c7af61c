// Stand-in for WCDB 2.x com.tencent.wcdb.winq.ColumnConstraint.
package com.tencent.wcdb.winq;

public class ColumnConstraint {
    private final StringBuilder sql = new StringBuilder();

    public ColumnConstraint primaryKey() {
        sql.append(" PRIMARY KEY");
        return this;
    }

    public ColumnConstraint autoIncrement() {
        sql.append(" AUTOINCREMENT");
        return this;
    }

    public ColumnConstraint notNull() {
        sql.append(" NOT NULL");
        return this;
    }

    public String getDescription() {
        return sql.toString();
    }
}
