/*
 * Declares one request, submitToClient, identified by recordId and strNo.
 */
package pay.mvp;

import app.version.BasePresenter;

public interface SubmitPresenter extends BasePresenter {

    void submitToClient(final boolean showMsg, final String recordId, final String strNo);

    @Override
    void onDestroy();//销毁管理的资源
}
