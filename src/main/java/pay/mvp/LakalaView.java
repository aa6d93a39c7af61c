/*
 * Callbacks for the three requests: the list result carries AppRefund items, and the other two
 * echo itemId with their success flag.
 */
package pay.mvp;

import com.telvebex.core.domain.AppRefund;

import java.util.List;

public interface LakalaView {
    void getLakalaFjzListCallback(final boolean isSuccess, final String strNo, final List<AppRefund> appRefundList);
    void setLakalaFjzSuccessCallback(final boolean isSuccess, final String itemId);
    void cancelLakalaFjzCallback(final boolean isSuccess, final String itemId);
}
