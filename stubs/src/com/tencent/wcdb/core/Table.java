// Stand-in for WCDB 2.x com.tencent.wcdb.core.Table.
package com.tencent.wcdb.core;

import com.tencent.wcdb.orm.TableBinding;

import java.util.Collection;

public class Table<T> {
    private final Database database;
    private final String tableName;
    private final TableBinding<T> binding;

    Table(Database database, String tableName, TableBinding<T> binding) {
        this.database = database;
        this.tableName = tableName;
        this.binding = binding;
    }

    public String getTableName() {
        return tableName;
    }

    public void insertObjects(Collection<T> objects) {
        database.insertObjects(objects, binding.allBindingFields(), tableName);
    }
}
