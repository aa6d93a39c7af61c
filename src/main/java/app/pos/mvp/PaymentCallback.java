/*
 * Delivers a shop's payment list with a success flag and a message.
 */
package app.pos.mvp;

import com.telvebex.core.domain.FwyzlPaymentInfo;

import java.util.List;

public interface PaymentCallback {
    void getPaymentListCallback(boolean flag, String message, List<FwyzlPaymentInfo> paymentInfos);
}
