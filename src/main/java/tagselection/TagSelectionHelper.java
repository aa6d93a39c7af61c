package tagselection;

import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.view.widget.CusTagTextView;

/**
 * Taste tags: tastes of the same taste category are bound to each other.
 */
public class TagSelectionHelper extends TagSelectionAdapter<CusTagTextView, TasteInfo> {

    @Override
    protected boolean isConstrained(TasteInfo chosen, TasteInfo other) {
        return chosen.TasteCatNo == null ? other.TasteCatNo == null : chosen.TasteCatNo.equals(other.TasteCatNo);
    }
}
