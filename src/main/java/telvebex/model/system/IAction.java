package telvebex.model.system;

/**
 * Callback interfaces, for classes that already extend another class.
 */
public interface IAction {

    void doAction();

    interface With1<T> {
        void doAction(T t);
    }

    interface With2<T1, T2> {
        void doAction(T1 t1, T2 t2);
    }
}
