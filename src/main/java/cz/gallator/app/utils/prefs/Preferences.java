/*
 * A thin wrapper that forwards reads and writes to one SharedPreferences; edit() gives a chaining
 * Editor whose put and remove calls are only staged until commit().
 */
package cz.gallator.app.utils.prefs;

import android.content.SharedPreferences;

/**
 * The app's preferences file, as the account store and the session read and write it.
 */
public class Preferences {
    public final SharedPreferences prefs;

    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Each call starts a new Editor; changes staged on one are not visible to another until it
     * commits.
     */
    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public static class Editor {
        public final SharedPreferences.Editor editor;

        public Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        /**
         * Writes synchronously and returns whether the write succeeded, unlike apply.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
