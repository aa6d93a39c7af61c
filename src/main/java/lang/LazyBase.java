package lang;

import kotlin.InitializedLazyImpl;

class LazyBase {

    public LazyBase() {
    }

    /**
     * 创建一个已初始化的 Lazy，它包装了给定的值。
     *
     * @param value 将成为 lazy 实例值的值
     * @return 已初始化并且值是指定值的 Lazy
     */
    public static final <T> kotlin.Lazy<T> lazyOf(final T value) {
        // Holds the given value at once, so no initializer ever runs.
        return new InitializedLazyImpl<>(value);
    }
}
