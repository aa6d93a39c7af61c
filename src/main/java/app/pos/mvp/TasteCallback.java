/*
 * Delivers all taste categories and entries with a success flag and a message.
 */
package app.pos.mvp;

import com.telvebex.core.domain.TasteCateAndInfo;

import java.util.List;

public interface TasteCallback {
    void getAllTasteListCallback(boolean flag, String message, List<TasteCateAndInfo> taste);
}
