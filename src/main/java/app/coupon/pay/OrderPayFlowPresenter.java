package app.coupon.pay;

import android.content.Context;

import com.tencent.wcdb.core.Database;
import com.telvebex.fwyzl.model.OrderPayFlow;

import java.util.List;

import app.db.OrderPayFlowDao;
import pay.mvp.HistoryPresenter;
import pay.mvp.HistoryView;
import telvebex.model.system.Rslt;

/**
 * Pages through the stored payment flows of one dog number, newest first, and purges old ones.
 */
public class OrderPayFlowPresenter implements HistoryPresenter {
	private static final int PAGE_SIZE = 20;
	// Flows older than this many months are deleted.
	private static final int KEEP_MONTHS = 3;
	private HistoryView view;
	// Zero-based index of the next page getMoreList loads.
	private int nextPage;

	public OrderPayFlowPresenter(Context context, HistoryView view) {
		this.view = view;
	}

	@Override
	public void refresList(final Database database, final String strNo) {
		Rslt<List<OrderPayFlow>> rslt = new OrderPayFlowDao(database).getPagedList(strNo, PAGE_SIZE, 0);
		if (rslt.isSuccess()) {
			nextPage = 1;
		}
		view.refresListCallback(rslt.isSuccess(), rslt.getMessage(), rslt.getData());
	}

	@Override
	public void getMoreList(final Database database, final String strNo) {
		Rslt<List<OrderPayFlow>> rslt = new OrderPayFlowDao(database).getPagedList(strNo, PAGE_SIZE, nextPage);
		if (rslt.isSuccess() && !rslt.getData().isEmpty()) {
			nextPage++;
		}
		view.getMoreListCallback(rslt.isSuccess(), rslt.getMessage(), rslt.getData());
	}

	@Override
	public void deleteHistory(final Database database) {
		Rslt<String> rslt = new OrderPayFlowDao(database).deleteMonthAgo(KEEP_MONTHS);
		view.deleteHistoryCallback(rslt.isSuccess(), rslt.getMessage());
	}

	@Override
	public void onDestroy() {
	}
}
