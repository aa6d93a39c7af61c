/*
 * Declares history requests against a Database handle: refresList and getMoreList also take a
 * strNo, deleteHistory takes only the database.
 */
package pay.mvp;

import app.version.BasePresenter;
import com.tencent.wcdb.core.Database;

public interface HistoryPresenter extends BasePresenter {
    @Override
    void onDestroy();//销毁管理的资源
    void refresList(final Database database,final String strNo);
    void getMoreList(final Database database, final String strNo);
    void deleteHistory(final Database database);
}
