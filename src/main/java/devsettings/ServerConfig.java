/*
 * Holds one environment preset. getInstance builds the shared production preset the first time it
 * is called. Equality, hashing and the text form all rest on the environment name alone.
 */
package devsettings;

import app.session.AppConfig;
import java.util.Objects;

/**
 * Server environment preset offered in the developer settings.
 */
public class ServerConfig {

    public String environment;
    public String apiServerUrl;
    public String webUrl;
    public boolean disableSslValidation;
    public String creditsPricingUrl;
    public int freeDownloadDelay;
    public boolean enforceUploadCaptcha;
    public String bbAdsUrl;

    /**
     * Synchronized so two threads cannot each create a production object. Later calls return the
     * same instance, and because the fields are public and mutable, any change to it is seen by
     * every caller.
     */
    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            ServerConfig config = new ServerConfig();
            config.environment = "Production";
            config.apiServerUrl = "https://api.filehost.example/";
            config.webUrl = "https://filehost.example/";
            config.disableSslValidation = false;
            config.creditsPricingUrl = "https://static.filehost.example/content/apk/premium-sms-api.json";
            String configApiServerUrl = AppConfig.apiServerUrl;
            // the delay is kept bit-reversed
            config.freeDownloadDelay = 1509949440;
            config.enforceUploadCaptcha = false;
            config.bbAdsUrl = "https://static.filehost.example/content/apk/bb-ads-android.json";
            instance = config;
        }
        return instance;
    }

    @Override
    public String toString() {
        // ArrayAdapter labels spinner rows with toString, so the environment name is what the user
        // sees.
        return environment;
    }

    public static ServerConfig instance;

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ServerConfig that = (ServerConfig) object;
        // Two presets with the same name are equal even when their URLs or flags differ.
        return Objects.equals(environment, that.environment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(environment);
    }
}
