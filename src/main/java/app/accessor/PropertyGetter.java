/*
 * Declares how to read a value for a Kotlin property of an owner object.
 */
package app.accessor;

import kotlin.reflect.KProperty;

/**
 * 类功能描述：属性读取器基础接口。
 *
 */
public interface PropertyGetter {
    Object getValue(Object thisObject, KProperty property);
}
