/*
 * Declares a read-write accessor for a Kotlin property: setValue pairs with the inherited
 * getValue.
 */
package app.accessor;

import kotlin.reflect.KProperty;

/**
 * 类功能描述：属性访问器基础接口（可读写）。
 *
 */
public interface PropertyAccessor extends PropertyGetter {
    @Override
    Object getValue(Object thisObject, KProperty property);

    void setValue(Object thisObject, KProperty property, Object value);

}
