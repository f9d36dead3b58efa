/*
 * Immutable description of one sheet row: an icon resource, a display text object and a tag; the
 * int-text constructor and of() both reuse the text as the tag.
 */
package app.bottomsheet;

public class ActionItem {
    public final Object tag;
    /**
     * A value of -1 makes PopupStyle hide the row's icon container.
     */
    public final int iconRes;
    public final Object text;

    public ActionItem(int iconRes, int text) {
        this(text, iconRes, text);
    }

    public ActionItem(Object tag, int iconRes, Object text) {
        this.tag = tag;
        this.iconRes = iconRes;
        this.text = text;
    }

    public static ActionItem of(int iconRes, int text) {
        return new ActionItem(text, iconRes, text);
    }
}
