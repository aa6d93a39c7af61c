// Stand-in for the renamed WCDB orm.TableBinding whose models declare their fields as a_2.
package binding;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.a_2;

import java.util.Arrays;

public interface TableBinding<T> extends com.tencent.wcdb.orm.TableBinding<T> {
    @Override
    a_2[] allBindingFields();

    void bindField(Object object, a_2 field, int index, PreparedStatement statement);

    <R extends T> R extractObject(a_2[] fields, PreparedStatement statement, Class<R> cls) throws ReflectiveOperationException;

    @Override
    default void bindField(Object object, Field field, int index, PreparedStatement statement) {
        bindField(object, (a_2) field, index, statement);
    }

    @Override
    default <R extends T> R extractObject(Field[] fields, PreparedStatement statement, Class<R> cls) throws ReflectiveOperationException {
        return extractObject(Arrays.copyOf(fields, fields.length, a_2[].class), statement, cls);
    }
}
