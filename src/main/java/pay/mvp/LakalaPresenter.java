/*
 * Declares three requests keyed by strNo and, for two of them, itemId; each takes isSuccess as an
 * input argument.
 */
package pay.mvp;

import app.version.BasePresenter;

public interface LakalaPresenter extends BasePresenter {
    @Override
    void onDestroy();//销毁管理的资源
    void getLakalaFjzList(final boolean isSuccess,final String strNo);
    void setLakalaFjzSuccess(final boolean isSuccess, final String itemId, final String strNo);
    void cancelLakalaFjz(final boolean isSuccess, final String itemId, final String strNo);
}
