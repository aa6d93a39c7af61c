package telvebex.model.system;

/**
 * A function of one argument.
 */
public abstract class FuncWith<T, R> {

    public abstract R doFunc(T t);
}
