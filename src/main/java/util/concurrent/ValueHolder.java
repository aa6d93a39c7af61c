/*
 * A mutable box for one object; it holds null until a value is set, and reads and writes are not
 * synchronized.
 */
package util.concurrent;

public class ValueHolder {

    private Object value;

    public ValueHolder() {
    }

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }

    public ValueHolder(Object value) {
        this.value = value;
    }
}
