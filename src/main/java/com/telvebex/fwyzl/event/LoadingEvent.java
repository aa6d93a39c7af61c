package com.telvebex.fwyzl.event;

import com.telvebex.fwyzl.enums.LoadingAction;

/**
 * Posted on the EventBus to close or update the open LoadingActivity; the delay is in ms.
 */
public class LoadingEvent {
    private LoadingAction action;
    private String message;
    private long delay;

    public LoadingAction getAction() {
        return action;
    }

    public void setAction(LoadingAction action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
