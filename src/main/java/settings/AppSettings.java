package settings;

/**
 * Process-wide state of the app's UI.
 */
public class AppSettings {
    private static AppSettings instance;

    /** Set when the launcher screen has been shown in this process. */
    public boolean appVisible;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }
}
