/*
 * Loads a shop's categories with their foods, or one food's details, from one of two backends,
 * prepares the data, and reports results to a FoodView. When fwyzlMode is true the SaasApi calls
 * are used and their Rslt replies parsed; otherwise FwyzlApi is used with RsltCs replies. Category
 * lists pass through filterLocatedFoods, which may drop categories recorded as located in a local
 * database and then stamps each food with its category position and name and marks its tastes as
 * bound. The SaaS list path then refreshes sell-out flags and requests gift data before or
 * alongside the view callback. onDestroy cancels pending requests tagged with this presenter.
 */
package app.food;

import android.content.Context;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodCatInfo;
import com.telvebex.core.domain.FoodDisable;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.model.LocateInfo;
import com.telvebex.fwyzl.model.MarketingGiftFoodInfo;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

import app.db.LocateInfoDao;

import app.version.AppVersionInfo;

import app.net.ResponseCallback;
import app.net.ResponseInfo;

import app.pay.SaasApi;
import app.pay.FwyzlApi;

import app.util2.JsonParser;
import app.util2.StringUtils;

import food.view.FoodView;

import telvebex.model.system.Action;
import telvebex.model.system.ActionWith;
import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

/**
 * Extends AppVersionInfo to get formatVersionCode(context), which every request in this class
 * sends, and implements the view-facing presenter interface from food.view.
 */
public class FoodPresenter extends AppVersionInfo implements food.view.FoodPresenter {

    /**
     * Target of all loading and result callbacks; it is called from the network response handlers
     * after each request returns.
     */
    private FoodView view;
    /**
     * Used only to compute the version code sent with each request.
     */
    private Context context;
    /**
     * Used only to reach the order manager that receives marketing gift data.
     */
    private FWYZLApplication app;
    /**
     * Created lazily by getLocateDao, not in the constructor.
     */
    private LocateInfoDao locateDao;
    /**
     * locateDao stays null here until the first list request that supplies a database.
     */
    public FoodPresenter(Context context, FoodView foodView, FWYZLApplication app) {
        this.view = foodView;
        this.context = context;
        this.app = app;
    }

    /**
     * Builds the DAO from the first non-null database it is given and returns that same instance
     * afterwards, even if a different database is passed later.
     */
    private LocateInfoDao getLocateDao(Database db) {
        if (locateDao == null) {
            locateDao = new LocateInfoDao(db);
        }

        return locateDao;
    }

    /**
     * 过滤掉被定位过的菜品
     * @param cateWithFoodList 分类菜品列表
     * @return 过滤后的列表
     */
    private List filterLocatedFoods(List cateWithFoodList, Database db) {
        // A null list, as when a reply carried no data, is returned unchanged, so callers must
        // still handle null.
        if (cateWithFoodList == null) {
            return cateWithFoodList;
        }

        // With no database, as in the FwyzlApi path, no category is removed and only the
        // normalization loop below runs.
        if (db != null) {
            LocateInfoDao dao = getLocateDao(db);
            // The located records are read once per call and then compared against every category.
            List<LocateInfo> locateInfoList = dao.getList(1, 2);
            // When there are no located records or no categories, the original list object is kept
            // as is.
            if (!locateInfoList.isEmpty() && !cateWithFoodList.isEmpty()) {
                List cateWithFoodList_new = new ArrayList();
                for (int i = 0; i < cateWithFoodList.size(); i++) {
                    CateWithFood cwf = (CateWithFood)cateWithFoodList.get(i);
                    // Top-level categories match only records of Type 1, sub-categories only Type
                    // 2; in both cases Status must be 1 and No must equal the category's No. A
                    // sub-category with No "B2" is dropped by a record Type 2, Status 1, No "B2",
                    // but kept if that record has Type 1.
                    if (cwf.isBigCate) {// 一级分类未被定位则加入到新列表中
                        boolean cateLocated = false;
                        for (LocateInfo li : locateInfoList) {// 进入双重循环，数据量大时可能会有一定性能问题
                            if (li.Type == 1 && li.Status == 1 && li.No.equals(cwf.No)) {// 该一级分类被定位
                                cateLocated = true;
                                break;
                            }

                        }

                        if (!cateLocated) {// 该一类分类未被定位，加入新列表中
                            cateWithFoodList_new.add(cwf);
                        }
                    } else {// 二级分类未被定位则加入到新列表中
                        boolean cateLocated = false;
                        for (LocateInfo li : locateInfoList) {// 进入双重循环，数据量大时可能会有一定性能问题
                            if (li.Type == 2 && li.Status == 1 && li.No.equals(cwf.No)) {// 该二级分类被定位
                                cateLocated = true;
                                break;
                            }
                        }

                        if (!cateLocated) {// 该二级分类未被定位，加入新列表中
                            cateWithFoodList_new.add(cwf);
                        }
                    }
                }

                // The filtered copy replaces the local reference, so the list passed in by the
                // caller is not itself modified.
                cateWithFoodList = cateWithFoodList_new;// 替换原列表
            }
        }

        // 菜品归类
        for (int i = 0; i < cateWithFoodList.size(); i++) {
            CateWithFood cwf = (CateWithFood)cateWithFoodList.get(i);
            ArrayList<FoodInfo> foodInfoList = cwf.FoodList;
            if (foodInfoList != null) {
                for (FoodInfo fi : foodInfoList) {
                    normalizeFoodInCate(fi, i, cwf.Name);
                }
            }
        }

        return cateWithFoodList;
    }

    /**
     * 规范化菜品信息
     * @param foodInfo
     */
    private void normalizeFood(FoodInfo foodInfo) {
        if (foodInfo == null) {
            return;
        }

        // Each CR and each LF becomes one space, so "Rice\r\nBowl" becomes "Rice  Bowl" with two
        // spaces.
        foodInfo.FoodName = foodInfo.FoodName.replace('\r', ' ').replace('\n', ' ');

        ArrayList<TasteInfo> tastes = foodInfo.TasteList;
        if (tastes != null) {
            for (TasteInfo tasteInfo : tastes) {
                tasteInfo.IsBind = true;
            }
        }

        ArrayList<FoodInfo> subFoods = foodInfo.SuitFoodList;
        if (subFoods != null) {
            for (FoodInfo subFood : subFoods) {
                // For group sub-foods only the tastes of their change options are marked; the
                // group's own TasteList is not touched.
                if (subFood.isGroup()) {
                    ArrayList<FoodInfo> subFoodChanges = subFood.SuitFoodChangeList;
                    if (subFoodChanges != null) {
                        for (FoodInfo sfc : subFoodChanges) {
                            ArrayList<TasteInfo> sfcTastes = sfc.TasteList;
                            if (sfcTastes != null) {
                                for (TasteInfo sft : sfcTastes) {
                                    sft.IsBind = true;
                                }
                            }
                        }
                    }
                } else {
                    ArrayList<TasteInfo> subFoodTastes = subFood.TasteList;
                    if (subFoodTastes != null) {
                        for (TasteInfo sft : subFoodTastes) {
                            sft.IsBind = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 为菜品归类
     * @param foodInfo
     */
    private void normalizeFoodInCate(FoodInfo foodInfo, int cateClientIndex, String cateName) {
        if (foodInfo == null) {
            return;
        }

        foodInfo.FoodName = foodInfo.FoodName.replace('\r', ' ').replace('\n', ' ');
        // Records the category position and name this food was listed under, as computed by
        // filterLocatedFoods after filtering.
        foodInfo.CurrCateClientIndex = cateClientIndex;
        foodInfo.CurrCateName = cateName;

        ArrayList<TasteInfo> tastes = foodInfo.TasteList;
        if (tastes != null) {
            for (TasteInfo tasteInfo : tastes) {
                tasteInfo.IsBind = true;
            }
        }

        ArrayList<FoodInfo> subFoods = foodInfo.SuitFoodList;
        if (subFoods != null) {
            for (FoodInfo subFood : subFoods) {
                // Same taste marking as normalizeFood, including leaving a group's own TasteList
                // untouched.
                if (subFood.isGroup()) {
                    ArrayList<FoodInfo> subFoodChanges = subFood.SuitFoodChangeList;
                    if (subFoodChanges != null) {
                        for (FoodInfo sfc : subFoodChanges) {
                            ArrayList<TasteInfo> sfcTastes = sfc.TasteList;
                            if (sfcTastes != null) {
                                for (TasteInfo sft : sfcTastes) {
                                    sft.IsBind = true;
                                }
                            }
                        }
                    }
                } else {
                    ArrayList<TasteInfo> subFoodTastes = subFood.TasteList;
                    if (subFoodTastes != null) {
                        for (TasteInfo sft : subFoodTastes) {
                            sft.IsBind = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取沽清标识列表
     * @param shopNo
     * @param cateWithFoodList
     * @param action
     */
    private void fetchSellout(String shopNo, final List cateWithFoodList, final Action action) {
        // The action runs on both failure and success, so the caller's list callback always fires;
        // on failure the sell-out flags are left as they were.
        SaasApi.getFoodDisableList(this, formatVersionCode(context), shopNo, new ResponseCallback() {
            @Override
            public void onFailure(String errorMsg, Exception error, ResponseInfo responseInfo) {
                action.doAction();
            }

            @Override
            public boolean onSuccess(String responseContent, ResponseInfo responseInfo) {
                // The reply is parsed as an array of FoodDisable records; getData() is cast to
                // that list below.
                Rslt rslt = JsonParser.defaultInstance().fromJsonRsltArray(responseContent, FoodDisable.class);
                // If the business result fails, no flag is reset and the action still runs.
                if (rslt.isDefaultBizSuccess()) {
                    for (Object cwfInfo : cateWithFoodList) {
                        CateWithFood cateWithFood = (CateWithFood)cwfInfo;
                        if (cateWithFood == null) {
                            continue;
                        }

                        ArrayList<FoodInfo> foodList = cateWithFood.FoodList;
                        if (foodList == null) {
                            continue;
                        }

                        for (FoodInfo fi : foodList) {
                            // Each flag is cleared first so a food that no longer appears in the
                            // disabled list stops showing as sold out.
                            fi.IsSellout = false;// 沽清标识置空
                            for (FoodDisable fd : (List<FoodDisable>)rslt.getData()) {
                                // Any quantity below 0.00001 counts as none left: LeftQty 0 or a
                                // negative value marks the food sold out, while 0.5 does not.
                                // Several matching entries simply set the flag again.
                                if (fd.LeftQty < 0.00001 && fd.FoodNo.equals(fi.FoodNo)) {
                                    fi.IsSellout = true;
                                }
                            }
                        }
                    }
                }

                action.doAction();
                return rslt.isDefaultBizSuccess();
            }
        });
    }

    /**
     * 获取营销赠品信息
     * @param shopNo
     * @param cateWithFoodList
     */
    private void fetchGiftFoodInfo(String shopNo, final List cateWithFoodList) {
        // Runs independently of fetchSellout with no ordering between them; a failure is ignored
        // and the list stays without gift data.
        SaasApi.getProductGiftSolu(this, formatVersionCode(context), shopNo, new ResponseCallback(){

            @Override
            public void onFailure(String errorMsg, Exception error, ResponseInfo responseInfo) {
                // do nothing
            }

            @Override
            public boolean onSuccess(String responseContent, ResponseInfo responseInfo) {
                // Parsed as a single object, unlike the array parsing in fetchSellout.
                Rslt rslt = JsonParser.defaultInstance().fromJsonRsltObject(responseContent, MarketingGiftFoodInfo.class);
                if(rslt.isDefaultBizSuccess()){
                    // The order manager receives both the gift data and the category list it
                    // applies to.
                    app.getOrderManager().setMarketingGiftFoodInfo((MarketingGiftFoodInfo)rslt.getData(), cateWithFoodList);
                }
                return rslt.isDefaultBizSuccess();
            }
        });
    }

    /**
     * 查询菜品是否沽清
     * @param fwyzlMode
     * @param shopId 门店ID
     * @param foodNo 菜品编号
     */
    @Override
    public void checkFoodIsSellout(boolean fwyzlMode, final String shopId, final String foodNo, final ActionWith<Boolean> action) {
        // Outside fwyzlMode no request is made and the food is reported as not sold out.
        if (fwyzlMode) {
            SaasApi.getFoodDisableList(this, formatVersionCode(context), shopId,
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String errorMsg, Exception error,
                                              ResponseInfo responseInfo) {
                            // A failed request is reported as not sold out rather than as an
                            // error.
                            action.doAction(false);
                        }

                        @Override
                        public boolean onSuccess(String responseContent,
                                                 ResponseInfo responseInfo) {
                            Rslt rslt = JsonParser.defaultInstance().fromJsonRsltArray(
                                    responseContent, FoodDisable.class);

                            if (rslt.isDefaultBizSuccess()) {
                                for (FoodDisable fd :
                                        (List<FoodDisable>) rslt.getData()) {
                                    // Uses the same 0.00001 threshold as fetchSellout; the first
                                    // match reports true and returns, so the action runs exactly
                                    // once on every path.
                                    if (fd.LeftQty < 0.00001 && fd.FoodNo.equals(foodNo)) {
                                        action.doAction( true);
                                        return rslt.isDefaultBizSuccess();
                                    }
                                }

                                action.doAction(false);
                            } else {
                                action.doAction(false);
                            }
                            return rslt.isDefaultBizSuccess();
                        }
                    });
        } else {
            action.doAction(false);
        }
    }

    @Override
    public void getFoodDetail(boolean fwyzlMode, final String shopId, String foodId,
                              final FoodCatInfo catInfo) {
        // Each branch's failure and success handlers call hideLoading before the view callback,
        // balancing this call.
        view.showLoading();
        if(fwyzlMode) {
            SaasApi.getFoodDetailInfo(this, formatVersionCode(context), shopId, foodId,
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String errorMsg, Exception error,
                                              ResponseInfo responseInfo) {
                            view.hideLoading();
                            view.getFoodDetailCallback(false, errorMsg, null, catInfo);
                        }

                        @Override
                        public boolean onSuccess(String responseContent,
                                                 ResponseInfo responseInfo) {
                            Rslt rslt = JsonParser.defaultInstance().fromJsonRsltObject(
                                    responseContent, FoodInfo.class);
                            // normalizeFood returns early on null, so a reply without data reaches
                            // the view as a null food.
                            normalizeFood((FoodInfo)rslt.getData());
                            view.hideLoading();
                            view.getFoodDetailCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(),
                                    (FoodInfo) rslt.getData(), catInfo);
                            return rslt.isDefaultBizSuccess();
                        }
                    });
        } else {
            FwyzlApi.getFoodDetailInfo(this, formatVersionCode(context), shopId, foodId,
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String errorMsg, Exception error,
                                              ResponseInfo responseInfo) {
                            view.hideLoading();
                            view.getFoodDetailCallback(false, errorMsg, null, catInfo);
                        }

                        @Override
                        public boolean onSuccess(String responseContent,
                                                 ResponseInfo responseInfo) {
                            RsltCs rsltCs = JsonParser.defaultInstance().fromJsonRsltCsObject(
                                    responseContent, FoodInfo.class);
                            normalizeFood((FoodInfo)rsltCs.getVal());
                            view.hideLoading();
                            // RsltCs replies pass an empty message to the view, unlike the SaaS
                            // branch, which forwards rslt.getMessage().
                            view.getFoodDetailCallback(rsltCs.isDefaultBizSuccess(), StringUtils.emptyString(),
                                    (FoodInfo) rsltCs.getVal(), catInfo);
                            return rsltCs.isDefaultBizSuccess();
                        }
                    });
        }
    }

    @Override
    public void getFoodList(boolean fwyzlMode, final String shopId, final boolean isSellout, final Database locateDb) {
        view.showLoading();
        if(fwyzlMode) {
            SaasApi.getCateAndFoodInfo(this, formatVersionCode(context), shopId,
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String errorMsg, Exception error,
                                              ResponseInfo responseInfo) {
                            view.hideLoading();
                            view.getFoodListCallback(false, errorMsg, null);
                        }

                        @Override
                        public boolean onSuccess(String responseContent,
                                                 ResponseInfo responseInfo) {
                            Rslt rslt = JsonParser.defaultInstance().fromJsonRsltArray(
                                    responseContent, CateWithFood.class);
                            // Filtering and normalization run before the business result is
                            // checked; on a failed reply with null data filterLocatedFoods just
                            // returns null.
                            final List cateWithFoodList = filterLocatedFoods((List)rslt.getData(), locateDb);
                            view.hideLoading();
                            if (rslt.isDefaultBizSuccess()) {
                                // With isSellout set, the list is sent only after the sell-out
                                // refresh, skipping the empty FoodList fill and the gift request
                                // below.
                                if (isSellout) {
                                    fetchSellout(shopId, cateWithFoodList, new Action() {
                                        @Override
                                        public void doAction() {
                                            view.getFoodListCallback(true, rslt.getMessage(), cateWithFoodList);
                                        }
                                    });
                                    return rslt.isDefaultBizSuccess();
                                }

                                if (cateWithFoodList != null) {
                                    for (Object cwfObj : cateWithFoodList) {
                                        CateWithFood cwf = (CateWithFood) cwfObj;
                                        if (cwf == null) {
                                            continue;
                                        }
                                        // A null FoodList is replaced with an empty one so the
                                        // view and later loops can iterate every category's foods.
                                        if (cwf.FoodList == null) {
                                            cwf.FoodList = new ArrayList<FoodInfo>();
                                        }
                                    }
                                }

                                // The view callback runs once the sell-out request finishes,
                                // whichever way it ends; the gift request on the next line is
                                // started without waiting for either.
                                fetchSellout(shopId, cateWithFoodList, new Action() {
                                    @Override
                                    public void doAction() {
                                        view.getFoodListCallback(true, rslt.getMessage(), cateWithFoodList);
                                    }
                                });
                                fetchGiftFoodInfo(shopId,cateWithFoodList);
                            } else {
                                view.getFoodListCallback(false, rslt.getMessage(), null);
                            }
                            return rslt.isDefaultBizSuccess();
                        }
                    });
        } else {
            FwyzlApi.getCateAndFoodInfo(this, formatVersionCode(context), shopId,
                    new ResponseCallback() {
                        @Override
                        public void onFailure(String errorMsg, Exception error,
                                              ResponseInfo responseInfo) {
                            view.hideLoading();
                            view.getFoodListCallback(false, errorMsg, null);
                        }

                        @Override
                        public boolean onSuccess(String responseContent,
                                                 ResponseInfo responseInfo) {
                            RsltCs rsltCs = JsonParser.defaultInstance().fromJsonRsltCsArray(
                                    responseContent, CateWithFood.class);
                            // No database is passed, so this branch never removes located
                            // categories; it only normalizes foods and stamps category index and
                            // name.
                            final List cateWithFoodList = filterLocatedFoods((List)rsltCs.getVal(), null);
                            view.hideLoading();
                            if (rsltCs.isDefaultBizSuccess()) {
                                if (cateWithFoodList != null) {
                                    // Here isSellout returns the list at once, with no sell-out
                                    // request and no empty FoodList fill.
                                    if (isSellout) {
                                        view.getFoodListCallback(rsltCs.isDefaultBizSuccess(), rsltCs.getMsg(), cateWithFoodList);
                                        return rsltCs.isDefaultBizSuccess();
                                    }

                                    for (Object cwfObj : cateWithFoodList) {
                                        CateWithFood cwf = (CateWithFood) cwfObj;
                                        if (cwf == null) {
                                            continue;
                                        }
                                        if (cwf.FoodList == null) {
                                            cwf.FoodList = new ArrayList<FoodInfo>();
                                        }
                                    }
                                }

                                view.getFoodListCallback(rsltCs.isDefaultBizSuccess(), rsltCs.getMsg(), cateWithFoodList);
                            } else {
                                // On a failed reply the list, possibly null, is still passed along
                                // with the message.
                                view.getFoodListCallback(rsltCs.isDefaultBizSuccess(), rsltCs.getMsg(), cateWithFoodList);
                            }
                            return rsltCs.isDefaultBizSuccess();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // Every request in this class passes this presenter as its first argument, and both APIs
        // receive it here as the cancel key.
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }
}
