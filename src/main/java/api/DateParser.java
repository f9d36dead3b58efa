package api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Parses the server's ISO 8601 date-times; null when the text is empty or not a date. */
public class DateParser {
    public static Date parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
