// Stand-in for WCDB 2.x com.tencent.wcdb.orm.Binding: column definitions and indexes of one table.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.StatementCreateIndex;

import java.util.ArrayList;
import java.util.List;

public class Binding {
    private final List<ColumnDef> columnDefs = new ArrayList<>();
    private final List<Index> indexes = new ArrayList<>();

    private static class Index {
        final String nameOrSuffix;
        final boolean isFullName;
        final StatementCreateIndex statement;

        Index(String nameOrSuffix, boolean isFullName, StatementCreateIndex statement) {
            this.nameOrSuffix = nameOrSuffix;
            this.isFullName = isFullName;
            this.statement = statement;
        }
    }

    public void addColumnDef(ColumnDef def) {
        columnDefs.add(def);
    }

    public void addIndex(String indexNameOrSuffix, boolean isFullName, StatementCreateIndex createIndex) {
        indexes.add(new Index(indexNameOrSuffix, isFullName, createIndex));
    }

    public List<String> createTableStatements(String tableName) {
        StringBuilder defs = new StringBuilder();
        for (ColumnDef def : columnDefs) {
            defs.append(defs.length() == 0 ? "" : ", ").append(def.getDescription());
        }
        List<String> sqls = new ArrayList<>();
        sqls.add("CREATE TABLE IF NOT EXISTS " + tableName + "(" + defs + ")");
        for (Index index : indexes) {
            String name = index.isFullName ? index.nameOrSuffix : tableName + index.nameOrSuffix;
            sqls.add(index.statement.createIndex(name).on(tableName).getDescription());
        }
        return sqls;
    }
}
