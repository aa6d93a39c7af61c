/*
 * Callbacks for the three history requests; the two list callbacks return OrderPayFlow rows with
 * strNo, and every callback carries isSuccess.
 */
package pay.mvp;

import com.telvebex.fwyzl.model.OrderPayFlow;

import java.util.List;

public interface HistoryView {
    void refresListCallback(final boolean isSuccess, final String strNo, final List<OrderPayFlow> orderHistoryList);
    void getMoreListCallback(final boolean isSuccess, final String strNo, final List<OrderPayFlow> orderHistoryList);
    void deleteHistoryCallback(final boolean isSuccess, final String strNo);
}
