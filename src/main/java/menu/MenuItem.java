/*
 * Represents one menu entry whose type is derived from order and title: order 0 with an empty
 * title is a separator, order 0 with text is a hint, and any other order is clickable.
 */
package menu;

import android.text.TextUtils;

public class MenuItem {
    public static final int TYPE_ONCLICK = 0x00;
    public static final int TYPE_HINT = 0x01;
    public static final int TYPE_SEPARATOR = 0x02;

    public int order;
    public String title;
    public int type;

    public MenuItem(int order, String title) {
        this.order = order;
        this.title = title;
        if (this.order == 0 && TextUtils.isEmpty(title)) {
            this.type = TYPE_SEPARATOR;
        } else if (this.order == 0) {
            this.type = TYPE_HINT;
        } else {
            this.type = TYPE_ONCLICK;
        }
        // Only separators may lack a title, so a nonzero order with an empty title throws.
        if (this.type != TYPE_SEPARATOR && TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("you need set a name for a non-SEPARATOR item");
        }
    }
}
