package app.pay;

public interface Task {
    Object executeTask();
}
