/*
 * Callbacks for query progress, with its attempt count, and for the final transaction outcome.
 */
package pay.mvp;

public interface PayQueryView {
    void payQuerying(final int queryTimes);
    void payTransFinished(final String msg, final boolean isSuccess, final String strMchCode, final String shopNo, final String site);
}
