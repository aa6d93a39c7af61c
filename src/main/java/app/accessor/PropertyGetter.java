package app.accessor;

import app.reflect.PropertyDescriptor;

/**
 * 类功能描述：属性读取器基础接口。
 *
 */
public interface PropertyGetter {
    /**
     * Reads the value described by property from thisObject.
     */
    Object getValue(Object thisObject, PropertyDescriptor property);
}
