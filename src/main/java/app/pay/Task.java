/*
 * Single-method interface for a unit of work that returns a result of type T.
 */
package app.pay;

public interface Task<T> {
    T executeTask();
}
