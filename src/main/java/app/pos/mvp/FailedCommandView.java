/*
 * Submits a failed command with its name, retry count, direction and an XML object; onDestroy
 * releases resources.
 */
package app.pos.mvp;

import app.version.BasePresenter;

public interface FailedCommandView extends BasePresenter {
    void submitFailedCommand(String failedCount, String failedName, String failedCmdFiled, String failedRetryCount, int failedDirection, Object failedCmdXmlObj);

    @Override
    void onDestroy();
}
