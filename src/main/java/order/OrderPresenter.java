package order;

import app.version.BasePresenter;

public interface OrderPresenter extends BasePresenter {
    /**
     * Sends the order manager's order to the POS server; tableNo is the number entered for a
     * fast-food order, empty otherwise.
     */
    void sendOrder(boolean isWan, String account, String password, String tableNo);

    void getPayInfo(boolean isWan, String account, String password, String deskNo, String uniqueFlowNo);

    @Override
    void onDestroy();
}
