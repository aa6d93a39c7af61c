package app.startup;

import android.content.Context;

import java.util.List;

public interface Initializer {
    /**
     * 初始化逻辑
     */
    Object create(Context context);

    /**
     * 依赖关系
     *
     * @return 该 Initializer 依赖的 Initializer 类型列表
     */
    List<Class<? extends Initializer>> dependencies();

}
