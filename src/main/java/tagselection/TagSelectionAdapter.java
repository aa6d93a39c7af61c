package tagselection;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs tag views with the items they show. When a tag is tapped, the callback gets the tapped
 * pair and the other pairs bound to it, so a single choice can clear its siblings.
 */
public abstract class TagSelectionAdapter<V, T> {

    public interface SelectionCallback<V, T> {
        void callback(TagSelectionAdapter adapter, V selectedView, T selectedItem, int flag, List<V> candidateViews, List<T> candidateItems, V constraintView, T constraintItem);
    }

    private final List<V> views = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    /** Whether choosing one of the two items bears on the other. */
    protected abstract boolean isConstrained(T chosen, T other);

    public void clearAll() {
        views.clear();
        items.clear();
    }

    public void addConstraintBetween(V view, T item) {
        views.add(view);
        items.add(item);
    }

    /** A view that was never added is ignored. */
    public void notifyChanged(int flag, V view, SelectionCallback<V, T> callback) {
        int index = views.indexOf(view);
        if (index < 0) {
            return;
        }
        T item = items.get(index);
        List<V> candidateViews = new ArrayList<>();
        List<T> candidateItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != index && isConstrained(item, items.get(i))) {
                candidateViews.add(views.get(i));
                candidateItems.add(items.get(i));
            }
        }
        callback.callback(this, view, item, flag, candidateViews, candidateItems, view, item);
    }
}
