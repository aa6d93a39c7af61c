/*
 * Describes a generic type such as List<User> at run time, with no owner type, so reflection-based
 * code like Gson can be given type arguments that erasure would lose.
 */
package app.util2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class rawType;
    private final Type[] actualTypeArguments;

    public ParameterizedTypeImpl(Class rawType, Type[] actualTypeArguments) {
        this.rawType = rawType;
        // A null argument array is stored as empty; the array passed in is kept and later returned
        // as the same instance, not a copy.
        this.actualTypeArguments = actualTypeArguments != null ? actualTypeArguments : new Type[0];
    }

    public Type[] getActualTypeArguments() {
        return actualTypeArguments;
    }

    public Type getOwnerType() {
        return null;
    }

    public Type getRawType() {
        return rawType;
    }
}
