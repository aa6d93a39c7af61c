/*
 * Declares the callbacks a view receives: each result pairs a success flag and message with its
 * data, and loading display is toggled, optionally with a message.
 */
package food.view;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodCatInfo;
import com.telvebex.core.domain.FoodInfo;

import java.util.List;

public interface FoodView {
    public abstract void getFoodDetailCallback(boolean success, String message, FoodInfo foodInfo, FoodCatInfo foodCatInfo);

    public abstract void getFoodListCallback(boolean success, String message, List<CateWithFood> list);

    public abstract void hideLoading();

    public abstract void hideLoading(String message);

    public abstract void showLoading();
}
