/*
 * Declares presenter calls that each take a silent flag. One checks a food by store and food code
 * and reports a Boolean to the given callback, one fetches a single food's detail, and one loads a
 * store's list using a Database.
 */
package food.view;

import app.version.BasePresenter;
import com.telvebex.core.domain.FoodCatInfo;
import com.tencent.wcdb.core.Database;

import telvebex.model.system.ActionWith;

public interface FoodPresenter extends BasePresenter {
   
    public abstract void checkFoodIsSellout(boolean silent, String storeCode, String foodCode, ActionWith<Boolean> callback);

    public abstract void getFoodDetail(boolean silent, String storeCode, String foodCode, FoodCatInfo foodCatInfo);

    public abstract void getFoodList(boolean silent, String storeCode, boolean refresh, Database database);

    @Override
    public abstract void onDestroy();
}
