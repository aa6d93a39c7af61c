package telvebex.model.system;

/**
 * A callback with two arguments.
 */
public abstract class ActionWith2<T1, T2> {

    public abstract void doAction(T1 t1, T2 t2);
}
