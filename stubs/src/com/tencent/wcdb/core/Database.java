// Stand-in for WCDB 2.x com.tencent.wcdb.core.Database, storing through android.database.sqlite.
package com.tencent.wcdb.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.Expression;
import com.tencent.wcdb.winq.OrderingTerm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Database {
    public interface SQLTracer {
        void onTrace(long tag, String path, long handleId, String sql, String info);
    }

    private final String path;
    private SQLiteDatabase db;
    private volatile SQLTracer tracer;
    private volatile boolean fullSQLTrace;

    public Database(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void traceSQL(SQLTracer tracer) {
        this.tracer = tracer;
    }

    public void setFullSQLTraceEnable(boolean enable) {
        fullSQLTrace = enable;
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private synchronized SQLiteDatabase handle() {
        if (db == null) {
            new File(path).getAbsoluteFile().getParentFile().mkdirs();
            // Storage goes through android.database.sqlite instead of WCDB's own SQLite build, so
            // WCDB features such as encryption are not available.
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        return db;
    }

    private void trace(String sql, List<Object> args) {
        SQLTracer t = tracer;
        if (t != null) {
            // The tag passed is always 0 and the handle id is the identity hash of the android
            // SQLiteDatabase, not values from a WCDB handle; a statement that throws is never
            // traced.
            t.onTrace(0, path, System.identityHashCode(db), sql, fullSQLTrace && !args.isEmpty() ? args.toString() : "");
        }
    }

    /**
     * Only null and Long keep their type; any other value, Integer and Double included, is bound
     * as its toString text, where WCDB binds integers, floats and blobs natively.
     */
    private static void bindAll(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    private long execute(String sql, List<Object> args, boolean insert) {
        SQLiteStatement statement = handle().compileStatement(sql);
        try {
            bindAll(statement, args);
            long result = insert ? statement.executeInsert() : statement.executeUpdateDelete();
            trace(sql, args);
            return result;
        } finally {
            statement.close();
        }
    }

    public <T> boolean createTable(String tableName, TableBinding<T> binding) {
        for (String sql : binding.baseBinding().createTableStatements(tableName)) {
            execute(sql, Collections.emptyList(), false);
        }
        // Always true here; a failing statement throws out of execute instead.
        return true;
    }

    public <T> Table<T> getTable(String tableName, TableBinding<T> binding) {
        return new Table<>(this, tableName, binding);
    }

    private static String columnList(Field[] fields, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Field field : fields) {
            sb.append(sb.length() == 0 ? "" : ", ").append(field.getName()).append(separator);
        }
        return sb.toString();
    }

    private static void where(StringBuilder sql, List<Object> args, Expression condition) {
        if (condition != null) {
            sql.append(" WHERE ").append(condition.getDescription());
            args.addAll(Arrays.asList(condition.getArgs()));
        }
    }

    public <T> void insertObject(T object, Field[] fields, String tableName) {
        insertObjects(Collections.singletonList(object), fields, tableName);
    }

    public <T> void insertObjects(Collection<T> objects, Field[] fields, String tableName) {
        TableBinding binding = fields[0].getTableBinding();
        String marks = String.join(", ", Collections.nCopies(fields.length, "?"));
        String sql = "INSERT INTO " + tableName + "(" + columnList(fields, "") + ") VALUES(" + marks + ")";
        SQLiteDatabase sqlite = handle();
        sqlite.beginTransaction();
        try {
            for (T object : objects) {
                boolean autoIncrement = binding.isAutoIncrement(object);
                PreparedStatement statement = new PreparedStatement(null);
                for (int i = 0; i < fields.length; i++) {
                    if (autoIncrement && fields[i].isAutoIncrement()) {
                        statement.bindNull(i + 1);
                    } else {
                        binding.bindField(object, fields[i], i + 1, statement);
                    }
                }
                long rowId = execute(sql, statement.boundValues(), true);
                if (autoIncrement) {
                    binding.setLastInsertRowId(object, rowId);
                }
            }
            sqlite.setTransactionSuccessful();
        } finally {
            sqlite.endTransaction();
        }
    }

    public <T> void updateObject(T object, Field[] fields, String tableName, Expression condition) {
        TableBinding binding = fields[0].getTableBinding();
        PreparedStatement statement = new PreparedStatement(null);
        for (int i = 0; i < fields.length; i++) {
            binding.bindField(object, fields[i], i + 1, statement);
        }
        List<Object> args = new ArrayList<>(statement.boundValues());
        StringBuilder sql = new StringBuilder("UPDATE " + tableName + " SET " + columnList(fields, " = ?"));
        where(sql, args, condition);
        execute(sql.toString(), args, false);
    }

    public void deleteObjects(String tableName) {
        deleteObjects(tableName, null);
    }

    public void deleteObjects(String tableName, Expression condition) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM " + tableName);
        where(sql, args, condition);
        execute(sql.toString(), args, false);
    }

    public <T> T getFirstObject(Field[] fields, String tableName, Expression condition) {
        List<T> objects = getAllObjects(fields, tableName, condition, null, 1, 0);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public <T> List<T> getAllObjects(Field[] fields, String tableName) {
        return getAllObjects(fields, tableName, null, null, -1, 0);
    }

    public <T> List<T> getAllObjects(Field[] fields, String tableName, Expression condition) {
        return getAllObjects(fields, tableName, condition, null, -1, 0);
    }

    public <T> List<T> getAllObjects(Field[] fields, String tableName, Expression condition, OrderingTerm order) {
        return getAllObjects(fields, tableName, condition, order, -1, 0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getAllObjects(Field[] fields, String tableName, Expression condition, OrderingTerm order, long limit, long offset) {
        TableBinding binding = fields[0].getTableBinding();
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT " + columnList(fields, "") + " FROM " + tableName);
        where(sql, args, condition);
        if (order != null) {
            sql.append(" ORDER BY ").append(order.getDescription());
        }
        if (limit >= 0) {
            sql.append(" LIMIT ? OFFSET ?");
            args.add(limit);
            args.add(offset);
        }
        Cursor cursor = handle().rawQueryWithFactory((database, driver, editTable, query) -> {
            bindAll(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql.toString(), null, null);
        try {
            List<T> result = new ArrayList<>();
            PreparedStatement statement = new PreparedStatement(cursor);
            while (cursor.moveToNext()) {
                result.add((T) binding.extractObject(fields, statement, binding.bindingType()));
            }
            trace(sql.toString(), args);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }
}
