/*
 * Receives the submit result with its id, message and the SendOrderPackFlow.
 */
package pay.mvp;

import com.telvebex.fwyzl.model.SendOrderPackFlow;

public interface SubmitView {
    /**
     * @param orderPayFlow 支付流水
     */
    void submitToClientCallback(final boolean isSuccess, String id, String msg, final SendOrderPackFlow orderPayFlow);
}
