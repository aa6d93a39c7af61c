// Stand-in for WCDB 2.x com.tencent.wcdb.orm.Field: a column that knows its binding.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.winq.Column;

public class Field extends Column {
    private final TableBinding binding;
    private final int fieldId;
    private final boolean autoIncrement;
    private final boolean primaryKey;

    public Field(String name, TableBinding binding, int fieldId, boolean isAutoIncrement, boolean isPrimaryKey) {
        super(name);
        this.binding = binding;
        this.fieldId = fieldId;
        this.autoIncrement = isAutoIncrement;
        this.primaryKey = isPrimaryKey;
    }

    public TableBinding getTableBinding() {
        return binding;
    }

    public int getFieldId() {
        return fieldId;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }
}
