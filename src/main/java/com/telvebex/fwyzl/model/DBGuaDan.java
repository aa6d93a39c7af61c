/*
 * Maps GuaDan objects to a three-column table through the WCDB ORM: the static block declares the
 * columns, bindField writes object values into statement parameters, and extractObject rebuilds an
 * object from a row. Both methods route by field ids 1 to 3, and gid is the auto-increment key
 * that the database fills for objects inserted with gid 0.
 */
package com.telvebex.fwyzl.model;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Binding;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.ColumnConstraint;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.ColumnType;

public class DBGuaDan implements TableBinding<GuaDan> {
    /**
     * Declared before the Field constants, which receive it in their constructors while static
     * fields initialise in text order.
     */
    public static final DBGuaDan INSTANCE = new DBGuaDan();
    private static final Binding baseBinding = new Binding();

    public static final Field gid = new Field("gid", INSTANCE,1,true,
            true);

    public static final Field content = new Field("content", INSTANCE,2, false, false);

    public static final Field createTime = new Field("createTime", INSTANCE, 3, false, false);



    static {
        ColumnDef columnDef = new ColumnDef(gid, ColumnType.Integer);
        columnDef.constraint(new ColumnConstraint().primaryKey().autoIncrement());
        baseBinding.addColumnDef(columnDef);

        baseBinding.addColumnDef(new ColumnDef(content, ColumnType.Text));

        // createTime alone is NOT NULL, so inserting a GuaDan with a null createTime fails.
        columnDef = new ColumnDef(createTime, ColumnType.Text);
        columnDef.constraint(new ColumnConstraint().notNull());
        baseBinding.addColumnDef(columnDef);
    }

    @Override
    public boolean isAutoIncrement(Object object) {
        GuaDan ref = (GuaDan)object;
        // Zero marks an unsaved object whose key the database picks; any other gid is inserted as
        // given.
        return ref.gid == 0;
    }

    public boolean isAutoIncrement(GuaDan ref) {
        return ref.gid == 0;
    }

    @Override
    public void setLastInsertRowId(Object object, long rowId) {
        GuaDan ref = (GuaDan)object;
        // Writes the assigned key back, e.g. row id 7 after an insert leaves gid at 7.
        ref.gid = (int)rowId;

    }

    public void setLastInsertRowId(GuaDan ref, long rowId) {
        ref.gid = (int)rowId;
    }

    public static Field[] allFields() {
        // Fresh array per call, in field-id order.
        return new Field[] {
                gid, content, createTime};
    }

    @Override
    public Field[] allBindingFields() {
        return allFields();
    }

    @Override
    public Binding baseBinding() {
        return baseBinding;
    }

    @Override
    public Class<GuaDan> bindingType() {
        return GuaDan.class;
    }

    @Override
    public void bindField(Object object, Field field, int index, PreparedStatement statement) {
        bindField((GuaDan) object, field, index, statement);

    }

    @Override
    public <R extends GuaDan> R extractObject(Field[] fields, PreparedStatement stmt, Class<R> resultClz) throws IllegalAccessException, InstantiationException {
        // resultClz needs an accessible no-argument constructor for newInstance, otherwise the
        // declared exceptions propagate.
        Object obj = resultClz.newInstance();
        GuaDan res = (GuaDan) obj;

        // Must be the same order as SQL executed with Cursor.
        int idx = 0;
        for (Field field : fields) {

            // Each branch, the unknown-field one included, advances idx once so column positions
            // track the fields array.
            if(field.getFieldId() == gid.getFieldId()) {
                res.gid = stmt.getInt(idx);
                idx++;
            }
            else if(field.getFieldId() == content.getFieldId()) {
                // A NULL column leaves content as the new instance had it.
                if (stmt.getColumnType(idx) != ColumnType.Null) {
                    res.content = stmt.getText(idx);
                }
                idx++;
            }
            else if(field.getFieldId() == createTime.getFieldId()) {
                if (stmt.getColumnType(idx) != ColumnType.Null) {
                    res.createTime = stmt.getText(idx);
                }
                idx++;
            }
            else {
                idx++;
            }

        }

        return resultClz.cast(res);
    }

    public void bindField(GuaDan res, Field field, int index, PreparedStatement statement) {
        int fieldId = field.getFieldId();

        if(fieldId == gid.getFieldId()) {
            statement.bindInteger(res.gid, index);
        }
        else if(fieldId == content.getFieldId()) {
            // Null strings bind as SQL NULL; an id outside 1 to 3 binds nothing at this index.
            if (res.content != null) {
                statement.bindText(res.content, index);
            } else {
                statement.bindNull(index);
            }
        }
        else if(fieldId == createTime.getFieldId()) {
            if (res.createTime != null) {
                statement.bindText(res.createTime, index);
            } else {
                statement.bindNull(index);
            }
        }

    }
}
