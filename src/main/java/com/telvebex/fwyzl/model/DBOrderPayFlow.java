/*
 * Maps OrderPayFlow records to a twelve-column table through the WCDB ORM and declares two indexes
 * on it. The static block registers columns and indexes in declaration order; bindField copies an
 * object's values into statement parameters and extractObject fills a new object from a result
 * row, both dispatching on numeric field ids through switch statements. TId is the auto-increment
 * primary key: objects inserted with TId 0 get the database row id written back through
 * setLastInsertRowId. Text values map to NULL when absent, while Status and CreateTime are always
 * bound as integers.
 */
package com.telvebex.fwyzl.model;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Binding;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.ColumnConstraint;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.ColumnType;
import com.tencent.wcdb.winq.StatementCreateIndex;

public class DBOrderPayFlow implements TableBinding<OrderPayFlow> {
    /**
     * Declared first so that INSTANCE is already set when the Field constants below are built with
     * it; moving it after them would hand each Field a null binding.
     */
    public static final DBOrderPayFlow INSTANCE = new DBOrderPayFlow();
    private static final Binding baseBinding = new Binding();

    /**
     * The third constructor argument is the field id that both switch statements test with literal
     * cases 1 to 12, so renumbering a Field here requires updating those cases.
     */
    public static final Field TId = new Field("TId", INSTANCE,1,true,
            true);
    public static final Field PayContent = new Field("PayContent", INSTANCE,2, false, false);
    public static final Field PayTime = new Field("PayTime", INSTANCE, 3, false, false);
    public static final Field PayAmt = new Field("PayAmt", INSTANCE, 4, false, false);
    public static final Field ChangeAmt = new Field("ChangeAmt", INSTANCE, 5, false, false);
    public static final Field DiscountAmt = new Field("DiscountAmt", INSTANCE, 6, false, false);
    public static final Field PayName = new Field("PayName", INSTANCE, 7, false, false);
    public static final Field DogNo = new Field("DogNo", INSTANCE, 8, false, false);
    public static final Field PayFlowNo = new Field("PayFlowNo", INSTANCE, 9, false, false);
    public static final Field UniqueFlowNo = new Field("UniqueFlowNo", INSTANCE, 10, false, false);
    public static final Field Status = new Field("Status", INSTANCE, 11, false, false);
    public static final Field CreateTime = new Field("CreateTime", INSTANCE, 12, false, false);


    static {
        ColumnDef columnDef = new ColumnDef(TId, ColumnType.Integer);
        columnDef.constraint(new ColumnConstraint().primaryKey().autoIncrement());
        baseBinding.addColumnDef(columnDef);

        baseBinding.addColumnDef(new ColumnDef(PayContent, ColumnType.Text));

        // PayTime is the only NOT NULL column, so an insert whose PayTime is null fails.
        columnDef = new ColumnDef(PayTime, ColumnType.Text);
        columnDef.constraint(new ColumnConstraint().notNull());
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(PayAmt, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(ChangeAmt, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(DiscountAmt, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(PayName, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(DogNo, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);

        columnDef = new ColumnDef(PayFlowNo, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);


        // A plain, non-unique index on PayFlowNo, so several rows may share one value.
        StatementCreateIndex createIndexOnPayFlowNo = new StatementCreateIndex()
        .ifNotExist()
        .indexedBy(DBOrderPayFlow.PayFlowNo);
        baseBinding.addIndex("Idx_OrderPayFlow_PayFlowNo", true, createIndexOnPayFlowNo);

        columnDef = new ColumnDef(UniqueFlowNo, ColumnType.Text);
        baseBinding.addColumnDef(columnDef);
        // Unique index: a second row with the same non-null UniqueFlowNo makes the insert fail,
        // though SQLite still allows several rows whose UniqueFlowNo is NULL.
        StatementCreateIndex createUniqueFlowNo = new StatementCreateIndex()
                .ifNotExist()
                .unique()
                .indexedBy(DBOrderPayFlow.UniqueFlowNo);
        baseBinding.addIndex("_UniqueFlowNo_index", false, createUniqueFlowNo);


        columnDef = new ColumnDef(Status, ColumnType.Integer);
        baseBinding.addColumnDef(columnDef);
        // CreateTime is an integer column read with getLong and written with bindInteger, unlike
        // PayTime, which is text.
        columnDef = new ColumnDef(CreateTime, ColumnType.Integer);
        baseBinding.addColumnDef(columnDef);
    }

    @Override
    public boolean isAutoIncrement(Object object) {
        OrderPayFlow ref = (OrderPayFlow)object;
        // TId 0 means not yet stored, so the database chooses the key on insert.
        return ref.TId == 0;
    }

    public boolean isAutoIncrement(OrderPayFlow ref) {
        return ref.TId == 0;
    }

    @Override
    public void setLastInsertRowId(Object object, long rowId) {
        OrderPayFlow ref = (OrderPayFlow)object;
        // Stores the assigned row id, e.g. row id 42 after an insert sets TId to 42, so later
        // updates target that row.
        ref.TId = (int)rowId;

    }

    public void setLastInsertRowId(OrderPayFlow ref, long rowId) {
        ref.TId = (int)rowId;
    }

    public static Field[] allFields() {
        // Fresh array per call, listed in field-id order 1 to 12.
        return new Field[] {
                TId, PayContent, PayTime, PayAmt, ChangeAmt, DiscountAmt, PayName, DogNo, PayFlowNo, UniqueFlowNo, Status, CreateTime};
    }

    @Override
    public Field[] allBindingFields() {
        return allFields();
    }

    @Override
    public Binding baseBinding() {
        // The same Binding instance, built once in the static block, is returned on every call.
        return baseBinding;
    }

    @Override
    public Class<OrderPayFlow> bindingType() {
        return OrderPayFlow.class;
    }

    @Override
    public void bindField(Object object, Field field, int index, PreparedStatement statement) {
        // Casts to OrderPayFlow, so passing another type throws ClassCastException.
        bindField((OrderPayFlow) object, field, index, statement);

    }

    @Override
    public <R extends OrderPayFlow> R extractObject(Field[] fields, PreparedStatement stmt, Class<R> resultClz) throws IllegalAccessException, InstantiationException {
        Object obj = resultClz.newInstance();
        // resultClz needs an accessible no-argument constructor, since newInstance is used;
        // otherwise the declared exceptions propagate.
        OrderPayFlow res = (OrderPayFlow) obj;

        // Must be the same order as SQL executed with Cursor.
        int idx = 0;
        for (Field field : fields) {
            // Example: fields [PayFlowNo, Status] read column 0 as text through case 9, then
            // column 1 as an integer through case 11; every case, default included, advances idx
            // exactly once.
            switch (field.getFieldId()){
                case 1: {
                    res.TId = stmt.getInt(idx);
                    idx++;
                    break;
                }
                case 2: {
                    // A NULL text column is skipped, leaving the field at whatever value the new
                    // instance holds.
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.PayContent = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 3: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.PayTime = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 4: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.PayAmt = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 5: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.ChangeAmt = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 6: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.DiscountAmt = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 7: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.PayName = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 8: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.DogNo = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 9: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.PayFlowNo = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 10: {
                    if (stmt.getColumnType(idx) != ColumnType.Null) {
                        res.UniqueFlowNo = stmt.getText(idx);
                    }
                    idx++;
                    break;
                }
                case 11: {
                    // Status and CreateTime are read without the NULL check that the text cases
                    // use.
                    res.Status = stmt.getInt(idx);
                    idx++;
                    break;
                }
                case 12: {
                    res.CreateTime = stmt.getLong(idx);
                    idx++;
                    break;
                }
                default: {
                    // An unrecognised id still consumes one column so later fields stay aligned.
                    idx++;
                    break;
                }
            }
        }

        return resultClz.cast(res);
    }

    public void bindField(OrderPayFlow res, Field field, int index, PreparedStatement statement) {
        int fieldId = field.getFieldId();
        // index is the parameter position chosen by the caller; an id outside 1 to 12 matches no
        // case and leaves that parameter unbound.
        switch (fieldId){
            case 1: {
                statement.bindInteger(res.TId, index);
                break;
            }
            case 2: {
                // Absent strings bind as SQL NULL rather than an empty string.
                if (res.PayContent != null) {
                    statement.bindText(res.PayContent, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 3: {
                if (res.PayTime != null) {
                    statement.bindText(res.PayTime, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 4: {
                if (res.PayAmt != null) {
                    statement.bindText(res.PayAmt, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 5: {
                if (res.ChangeAmt != null) {
                    statement.bindText(res.ChangeAmt, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 6: {
                if (res.DiscountAmt != null) {
                    statement.bindText(res.DiscountAmt, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 7: {
                if (res.PayName != null) {
                    statement.bindText(res.PayName, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 8: {
                if (res.DogNo != null) {
                    statement.bindText(res.DogNo, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 9: {
                if (res.PayFlowNo != null) {
                    statement.bindText(res.PayFlowNo, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 10: {
                if (res.UniqueFlowNo != null) {
                    statement.bindText(res.UniqueFlowNo, index);
                } else {
                    statement.bindNull(index);
                }
                break;
            }
            case 11: {
                // Numeric fields have no NULL branch; their current value is bound as is.
                statement.bindInteger(res.Status, index);
                break;
            }
            case 12: {
                statement.bindInteger(res.CreateTime, index);
                break;
            }
        }

    }
}
