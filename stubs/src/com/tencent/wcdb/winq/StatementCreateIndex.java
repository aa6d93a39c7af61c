// Stand-in for WCDB 2.x com.tencent.wcdb.winq.StatementCreateIndex.
package com.tencent.wcdb.winq;

public class StatementCreateIndex {
    private boolean ifNotExist;
    private boolean unique;
    private String name;
    private String table;
    private final StringBuilder columns = new StringBuilder();

    public StatementCreateIndex createIndex(String name) {
        this.name = name;
        return this;
    }

    public StatementCreateIndex ifNotExist() {
        ifNotExist = true;
        return this;
    }

    public StatementCreateIndex unique() {
        unique = true;
        return this;
    }

    public StatementCreateIndex on(String table) {
        this.table = table;
        return this;
    }

    public StatementCreateIndex indexedBy(Column... indexedColumns) {
        for (Column column : indexedColumns) {
            columns.append(columns.length() == 0 ? "" : ", ").append(column.getName());
        }
        return this;
    }

    public String getDescription() {
        return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + (ifNotExist ? "IF NOT EXISTS " : "")
                + name + " ON " + table + "(" + columns + ")";
    }
}
