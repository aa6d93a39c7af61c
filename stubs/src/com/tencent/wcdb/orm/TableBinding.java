// Stand-in for WCDB 2.x com.tencent.wcdb.orm.TableBinding, in the Object-typed form the model bindings implement.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.core.PreparedStatement;

public interface TableBinding<T> {
    Field[] allBindingFields();

    Binding baseBinding();

    Class<T> bindingType();

    <R extends T> R extractObject(Field[] fields, PreparedStatement statement, Class<R> cls) throws ReflectiveOperationException;

    void bindField(Object object, Field field, int index, PreparedStatement statement);

    boolean isAutoIncrement(Object object);

    void setLastInsertRowId(Object object, long rowId);
}
