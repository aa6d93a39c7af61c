package lang;

/**
 * 一个用于惰性初始化的接口。
 */
public interface Lazy {

    /**
     * 得到延迟初始化的值。
     *
     * @return 延迟初始化的值
     */
    Object getValue();

    /**
     * 是否已初始化。
     * @return 返回 true 表示已初始化。
     */
    boolean isInitialized();
}
