package app.accessor;

import app.reflect.PropertyDescriptor;

/**
 * 类功能描述：属性访问器基础接口（可读写）。
 *
 */
public interface PropertyAccessor extends PropertyGetter {
    @Override
    Object getValue(Object thisObject, PropertyDescriptor property);

    /**
     * Writes value into the property of thisObject; reading comes from PropertyGetter.
     */
    void setValue(Object thisObject, PropertyDescriptor property, Object value);

}
