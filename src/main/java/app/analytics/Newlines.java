/*
 * Holds the platform line separator, read once when the class loads.
 */
package app.analytics;

public final class Newlines {
    public static final String lineSeparator =
            System.getProperty("line.separator");
}
