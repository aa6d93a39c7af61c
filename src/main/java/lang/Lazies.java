package lang;

import app.func.Func0;

import kotlin.LazyThreadSafetyMode;

/**
 * 一些与 {@link Lazy} 相关的方法集合。
 */
public abstract class Lazies extends LazyBase {

    /**
     * 新建一个 Lazy。
     *
     * @param initializer 初始化值的回调
     * @return Lazy 对象
     */
    public static kotlin.Lazy<Object> lazy(final Func0 initializer) {
        // Leaves the thread-safety mode to kotlin.LazyKt; use the other overload to choose one.
        return kotlin.LazyKt.lazy(initializer::invoke);
    }

    /**
     * 按指定的线程安全模式新建一个 Lazy。
     *
     * @param lazyMode Lazy 对象的线程安全模式
     * @param initializer 初始化值的回调
     * @return Lazy 对象
     */
    public static kotlin.Lazy<Object> lazy(final LazyThreadSafetyMode lazyMode, final Func0 initializer) {
        // Mode and initializer pass through unchanged.
        return kotlin.LazyKt.lazy(lazyMode, initializer::invoke);
    }
}
