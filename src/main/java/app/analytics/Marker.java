package app.analytics;

/**
 * Marker interface only.
 */
public interface Marker {
}
