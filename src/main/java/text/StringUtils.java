/*
 * Null-safe string helpers: null counts as both empty and blank, and join writes items with their
 * string form.
 */
package text;

import java.util.Collection;

/**
 * Null-safe string checks used across the app.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(CharSequence value) {
        // Blank means only whitespace as String.trim sees it, that is characters up to U+0020.
        return value == null || value.toString().trim().isEmpty();
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            // A separator comes only after something has been written, so an item that prints as
            // no text at the start gets none.
            if (sb.length() > 0) sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }
}
