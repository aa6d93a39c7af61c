/*
 * Maps SendOrderPackFlow objects to an eight-column WCDB table through the TableBinding interface.
 * Each column is a Field with an id from 1 to 8. The static block declares the column types and
 * constraints. bindField copies an object's values into a prepared statement by id, and
 * extractObject reads a result row back into a new object by the same ids. isAutoIncrement and
 * setLastInsertRowId let the database assign gid on insert and then store that id in the object.
 */
package com.telvebex.fwyzl.model;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Binding;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.ColumnConstraint;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.ColumnType;

public class DBSendOrderPackFlow implements TableBinding<SendOrderPackFlow> {

    /**
     * Holds the shared column definitions; the static block fills it once and baseBinding()
     * returns it.
     */
    private static final Binding baseBinding = new Binding();

    /**
     * INSTANCE must be created before the Field constants below, because each Field is constructed
     * with it; in the other order every field would receive null as its binding.
     */
    public  static final DBSendOrderPackFlow INSTANCE = new DBSendOrderPackFlow();

    /** 表的字段列表 */
    public static final  Field gid         = new Field("gid",         INSTANCE, 1, true, true);   // 流水ID
    public static final  Field biz_type    = new Field("biz_type",    INSTANCE, 2, false, false); // 业务类型
    public static final  Field flowNo      = new Field("flowNo",      INSTANCE, 3, false, false); // 交易流水号
    public static final  Field dogNo       = new Field("dogNo",       INSTANCE, 4, false, false); // 加密狗序列号
    public static final  Field cmdName     = new Field("cmdName",     INSTANCE, 5, false, false); // 命令名称
    public static final  Field content     = new Field("content",     INSTANCE, 6, false, false); // 发包内容
    public static final  Field clientContent     = new Field("clientContent",     INSTANCE, 7, false, false); // 客户端请求参数
    public static final  Field create_time = new Field("create_time", INSTANCE, 8, false, false); // 创建时间

    /** 获取所有字段的列表 */
    public static Field[] allFields() {
        // This order is the default column order returned by allBindingFields. extractObject reads
        // columns by position, so a result row must follow the order of the Field array passed to
        // it.
        return new Field[] { gid, biz_type, flowNo, dogNo, cmdName, content, clientContent, create_time};
    }

    static {
        // Runs after every static field above has been set, so each ColumnDef refers to a non-null
        // Field.
        baseBinding.addColumnDef(new ColumnDef(gid,         ColumnType.Integer).constraint(new ColumnConstraint().primaryKey().autoIncrement()));
        baseBinding.addColumnDef(new ColumnDef(biz_type,    ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(flowNo,      ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(dogNo,       ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(cmdName,     ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(content,     ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(clientContent,     ColumnType.Text));
        // create_time is the only NOT NULL column, and bindField binds NULL when the object's
        // create_time is null, so the database refuses such an insert.
        baseBinding.addColumnDef(new ColumnDef(create_time, ColumnType.Text).constraint(new ColumnConstraint().notNull()));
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
    public void bindField(Object obj, Field field, int index, PreparedStatement stmt) {
        bindField((SendOrderPackFlow)obj, field, index, stmt);
    }

    public void bindField(SendOrderPackFlow object, Field field, int index, PreparedStatement stmt) {
        // Dispatches on the field id rather than on the Field instance; an id outside 1 to 8 binds
        // nothing at that index.
        switch (field.getFieldId()) {
            case 1:
                stmt.bindInteger(object.gid, index);
                break;
            case 2:
                stmt.bindInteger(object.biz_type, index);
                break;
            case 3:
                // A null String is bound as SQL NULL rather than as empty text, so it reads back
                // as null in extractObject.
                if (object.flowNo != null) {
                    stmt.bindText(object.flowNo, index);
                }
                else {
                    stmt.bindNull(index);
                }
                break;
            case 4:
                if (object.dogNo != null) {
                    stmt.bindText(object.dogNo, index);
                }
                else {
                    stmt.bindNull(index);
                }
                break;
            case 5:
                if (object.cmdName != null) {
                    stmt.bindText(object.cmdName, index);
                }
                else {
                    stmt.bindNull(index);
                }
                break;
            case 6:
                if (object.content != null) {
                    stmt.bindText(object.content, index);
                }
                else {
                    stmt.bindNull(index);
                }
                break;
            case 7:
                if (object.clientContent != null) {
                    stmt.bindText(object.clientContent, index);
                }
                else {
                    stmt.bindNull(index);
                }
                break;
            case 8:
                if (object.create_time != null) {
                    stmt.bindText(object.create_time, index);
                }
                else {
                    stmt.bindNull(index);
                }
                break;
        }
    }

    @Override
    public Class<SendOrderPackFlow> bindingType() {
        return SendOrderPackFlow.class;
    }

    @Override
    public <R extends SendOrderPackFlow> R extractObject(Field[] fields, PreparedStatement stmt, Class<R> cls) throws IllegalAccessException, InstantiationException {
        // cls needs an accessible no-argument constructor; any field not read below keeps its Java
        // default of 0 or null.
        R result = cls.newInstance();

        // ri is the column position in the current row and advances once for each entry of fields,
        // matched or not, so fields[i] must describe result column i. For example, fields {dogNo,
        // gid} reads dogNo from column 0 and gid from column 1.
        int ri = 0;
        for (Field field : fields) {
            switch (field.getFieldId()) {
                case 1:
                    result.gid = stmt.getInt(ri);
                    break;
                case 2:
                    result.biz_type = stmt.getInt(ri);
                    break;
                case 3:
                    // A NULL column is skipped, which leaves the String field null as newInstance
                    // created it.
                    if (stmt.getColumnType(ri) != ColumnType.Null) {
                        result.flowNo = stmt.getText(ri);
                    }
                    break;
                case 4:
                    if (stmt.getColumnType(ri) != ColumnType.Null) {
                        result.dogNo = stmt.getText(ri);
                    }
                    break;
                case 5:
                    if (stmt.getColumnType(ri) != ColumnType.Null) {
                        result.cmdName = stmt.getText(ri);
                    }
                    break;
                case 6:
                    if (stmt.getColumnType(ri) != ColumnType.Null) {
                        result.content = stmt.getText(ri);
                    }
                    break;
                case 7:
                    if (stmt.getColumnType(ri) != ColumnType.Null) {
                        result.clientContent = stmt.getText(ri);
                    }
                    break;
                case 8:
                    if (stmt.getColumnType(ri) != ColumnType.Null) {
                        result.create_time = stmt.getText(ri);
                    }
                    break;
            }
            ++ri;
        }

        return result;
    }

    @Override
    public boolean isAutoIncrement(Object obj) {
        return isAutoIncrement((SendOrderPackFlow)obj);
    }

    public boolean isAutoIncrement(SendOrderPackFlow object) {
        // A gid of 0 marks a new row whose id the database should assign; any other value is kept
        // as given.
        return (object.gid == 0);
    }

    @Override
    public void setLastInsertRowId(Object obj, long rowid) {
        setLastInsertRowId((SendOrderPackFlow)obj, rowid);
    }

    public void setLastInsertRowId(SendOrderPackFlow object, long rowid) {
        // Stores the id the database assigned, narrowed from long to int to fit gid; for example,
        // rowid 57 sets gid to 57.
        object.gid = (int)rowid;
    }


}
