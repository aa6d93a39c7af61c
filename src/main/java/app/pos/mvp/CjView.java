/*
 * Declares the requests a screen sends for cj lists, flows and wares, and for creating, quchu and
 * deleting. Every argument is a String except isshenhe, so counts, prices and dates travel as
 * text.
 */
package app.pos.mvp;

import app.version.BasePresenter;

/**
 * Results come back through CjCallback.
 */
public interface CjView extends BasePresenter {
    void getCjList(String shopNo, String cjId, String pandianType, String state);

    /**
     * Takes the same arguments as getCjList.
     */
    void getMoreCjList(String shopNo, String cjId, String pandianType, String state);

    void getCjFlowList(String cjNo, String cjId, int isshenhe);

    /**
     * Takes the same arguments as getCjFlowList.
     */
    void getMoreCjFlowList(String cjNo, String cjId, int isshenhe);

    void getCjWareList(String cjId);

    void createNewMasterCj(String cjNo, String cjName, String beginDate, String endDate, String pandianType, String remark, String pandianOrderno, String inventoryid, String oldNumId);

    void createNewCjFlow(String cjNo, String cjId, String wareNo, String wareName, String itemNo, String itemName, String spec, String operator, String cjrq, String cjNumber, String remark, String kuncunPrice, String inventoryid, String oldNumId);

    void cjQuchu(String cjNo, String cjId, String wareNo, String wareName, String wareUnit, String quchuNumber, String kuncunPrice, String remark, String quchuStatus, String quchuOrderno, String orderProductId);

    void deleteCjInfo(String cjId, String inventoryid);

    @Override
    void onDestroy();
}
