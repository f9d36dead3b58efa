package network;

/**
 * Settings shared by the HTTP layer, filled in when the application starts.
 */
public class NetworkConfig {
    public static String userAgent;
}
