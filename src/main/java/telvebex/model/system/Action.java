package telvebex.model.system;

/**
 * A callback without arguments.
 */
public abstract class Action {

    public abstract void doAction();
}
