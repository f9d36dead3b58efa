package prefs;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Date text of list rows, in the user's date format.
 */
public final class DownloadsPreferences {

    /** An empty string for a null date. */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateFormat(context).format(date);
    }
}
