/*
 * Holds the web upload URL from common settings and the callback notified when loading finishes.
 */
package app.settings;

public class CommonSettings {
    public String webUploadUrl;

     public interface Callback {
        void onSettingsLoaded();
    }
}
