/*
 * Maps LocateInfo objects to a five-column table through the WCDB ORM. The static block declares
 * the columns, bindField copies object values into statement parameters, and extractObject builds
 * an object from a result row, each choosing its branch by comparing field ids against the Field
 * constants. Gid serves as the auto-increment primary key, with 0 meaning not yet inserted.
 */
package com.telvebex.fwyzl.model;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Binding;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.ColumnConstraint;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.ColumnType;

public class DBLocateInfo implements TableBinding<LocateInfo> {
    /**
     * Must stay above the Field constants: static fields initialise top to bottom, and each Field
     * receives INSTANCE in its constructor.
     */
    public static final DBLocateInfo INSTANCE = new DBLocateInfo();
    private static final Binding baseBinding = new Binding();

    public static final Field Gid = new Field("gid", INSTANCE,1,true,
            true);
    public static final Field Name = new Field("Name", INSTANCE,2, false, false);
    public static final Field No = new Field("No", INSTANCE, 3, false, false);
    public static final Field Type = new Field("Type", INSTANCE, 4, false, false);
    public static final Field Status = new Field("Status", INSTANCE, 5, false, false);



    static {
        // Only Gid is constrained; Name and No are text, Type and Status integer, and none is NOT
        // NULL.
        ColumnDef columnDef = new ColumnDef(Gid, ColumnType.Integer);
        columnDef.constraint(new ColumnConstraint().primaryKey().autoIncrement());
        baseBinding.addColumnDef(columnDef);

        baseBinding.addColumnDef(new ColumnDef(Name, ColumnType.Text));

        columnDef = new ColumnDef(No, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(Type, ColumnType.Integer);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(Status, ColumnType.Integer);
        baseBinding.addColumnDef(columnDef);
    }

    @Override
    public boolean isAutoIncrement(Object object) {
        LocateInfo ref = (LocateInfo)object;
        // A Gid of 0 lets the database assign the key; a nonzero Gid is inserted as given.
        return ref.Gid == 0;
    }

    public boolean isAutoIncrement(LocateInfo ref) {
        return ref.Gid == 0;
    }

    @Override
    public void setLastInsertRowId(Object object, long rowId) {
        LocateInfo ref = (LocateInfo)object;
        // After inserting a LocateInfo with Gid 0 that becomes row 3, Gid reads 3.
        ref.Gid = (int)rowId;

    }

    public void setLastInsertRowId(LocateInfo ref, long rowId) {
        ref.Gid = (int)rowId;
    }

    public static Field[] allFields() {
        // A new array each call, in field-id order.
        return new Field[] {
                Gid, Name, No, Type, Status};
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
    public Class<LocateInfo> bindingType() {
        return LocateInfo.class;
    }

    @Override
    public void bindField(Object object, Field field, int index, PreparedStatement statement) {
        // Casts first, so a non-LocateInfo argument throws ClassCastException.
        bindField((LocateInfo) object, field, index, statement);

    }

    @Override
    public <R extends LocateInfo> R extractObject(Field[] fields, PreparedStatement stmt, Class<R> resultClz) throws IllegalAccessException, InstantiationException {
        Object obj = resultClz.newInstance();
        LocateInfo res = (LocateInfo) obj;

        // Must be the same order as SQL executed with Cursor.
        int idx = 0;
        for (Field field : fields) {

            // idx counts result columns and rises once per field, so the k-th entry of fields
            // reads column k.
            if(field.getFieldId() == Gid.getFieldId()) {
                res.Gid = stmt.getInt(idx);
                idx++;
            }
            else if(field.getFieldId() == Name.getFieldId()) {
                // NULL text columns are skipped, so Name and No keep the value the new instance
                // starts with.
                if (stmt.getColumnType(idx) != ColumnType.Null) {
                    res.Name = stmt.getText(idx);
                }
                idx++;
            }
            else if(field.getFieldId() == No.getFieldId()) {
                if (stmt.getColumnType(idx) != ColumnType.Null) {
                    res.No = stmt.getText(idx);
                }
                idx++;
            }
            else if(field.getFieldId() == Type.getFieldId()){
                // Type and Status are read without the NULL check the text columns get.
                res.Type = stmt.getInt(idx);
                idx++;
            }
            else if(field.getFieldId() == Status.getFieldId()){
                res.Status = stmt.getInt(idx);
                idx++;
            }
            else {
                // Unknown fields still consume their column to keep later reads aligned.
                idx++;
            }

        }

        return resultClz.cast(res);
    }

    /**
     * Binds one value at the caller-chosen parameter index; ids matching no constant bind nothing.
     */
    public void bindField(LocateInfo res, Field field, int index, PreparedStatement statement) {
        int fieldId = field.getFieldId();

        if(fieldId == Gid.getFieldId()) {
            statement.bindInteger(res.Gid, index);
        }
        else if(fieldId == Name.getFieldId()) {
            // Null text becomes SQL NULL.
            if (res.Name != null) {
                statement.bindText(res.Name, index);
            } else {
                statement.bindNull(index);
            }
        }
        else if(fieldId == No.getFieldId()) {
            if (res.No != null) {
                statement.bindText(res.No, index);
            } else {
                statement.bindNull(index);
            }
        }
        else if(fieldId == Type.getFieldId()){
            // Integer fields have no NULL branch and always bind their current value.
            statement.bindInteger(res.Type, index);
        }
        else if(fieldId == Status.getFieldId()){
            statement.bindInteger(res.Status, index);
        }

    }
}
