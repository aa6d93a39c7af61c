// Stand-in for WCDB 2.x com.tencent.wcdb.winq.ColumnDef.
package com.tencent.wcdb.winq;

public class ColumnDef {
    private final StringBuilder sql;

    public ColumnDef(Column column, ColumnType type) {
        sql = new StringBuilder(column.getName() + " " + type.getDescription());
    }

    public ColumnDef constraint(ColumnConstraint constraint) {
        sql.append(constraint.getDescription());
        return this;
    }

    public String getDescription() {
        return sql.toString();
    }
}
