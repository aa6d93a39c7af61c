// Stand-in for WCDB 2.x com.tencent.wcdb.core.PreparedStatement: collects bound values (1-based) and reads the current row (0-based).
package com.tencent.wcdb.core;

import android.database.Cursor;

import com.tencent.wcdb.winq.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class PreparedStatement {
    private final List<Object> values = new ArrayList<>();
    private final Cursor cursor;

    PreparedStatement(Cursor cursor) {
        this.cursor = cursor;
    }

    public void bindInteger(long value, int index) {
        bind(value, index);
    }

    public void bindText(String value, int index) {
        bind(value, index);
    }

    public void bindNull(int index) {
        bind(null, index);
    }

    private void bind(Object value, int index) {
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, value);
    }

    List<Object> boundValues() {
        return values;
    }

    public int getInt(int index) {
        return cursor.getInt(index);
    }

    public long getLong(int index) {
        return cursor.getLong(index);
    }

    public String getText(int index) {
        return cursor.getString(index);
    }

    public ColumnType getColumnType(int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return ColumnType.Integer;
            case Cursor.FIELD_TYPE_FLOAT:
                return ColumnType.Float;
            case Cursor.FIELD_TYPE_STRING:
                return ColumnType.Text;
            case Cursor.FIELD_TYPE_BLOB:
                return ColumnType.BLOB;
            default:
                return ColumnType.Null;
        }
    }
}
