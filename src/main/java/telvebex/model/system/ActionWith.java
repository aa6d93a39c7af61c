package telvebex.model.system;

/**
 * A callback with one argument.
 */
public abstract class ActionWith<T> {

    public abstract void doAction(T t);
}
