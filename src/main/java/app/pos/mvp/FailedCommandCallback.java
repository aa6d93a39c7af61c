/*
 * Reports the outcome of submitting a failed command, with its count and XML object.
 */
package app.pos.mvp;

public interface FailedCommandCallback {
    void submitFailedCommandCallback(boolean flag, String message, int failedCount, Object failedCmdXmlObj);
}
