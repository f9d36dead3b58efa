/*
 * Static helpers that open the preferences file by name on every call and do a single read or a
 * one-key write. Every write uses apply(), so the in-memory value changes at once while the disk
 * write is queued.
 */
package cz.gallator.app.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in one shared preferences file. Numbers are read back whatever number
 * type they were written with.
 */
public class PrefsUtils {

    /**
     * The file name is the package name plus "_preferences": for package a.b the file is
     * "a.b_preferences".
     */
    public static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static String getString(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    public static float getFloat(Context ctx, String key, float def) {
        // Reading through getAll avoids the ClassCastException that getFloat throws for a key
        // stored as int or long; a long 3 comes back as 3.0f, and a missing or non-number value
        // gives def.
        Object value = prefs(ctx).getAll().get(key);
        return value instanceof Number ? ((Number) value).floatValue() : def;
    }

    public static long getLong(Context ctx, String key) {
        Object value = prefs(ctx).getAll().get(key);
        // A missing or non-number value gives 0; an int 7 comes back as 7L and a float 2.9f as 2,
        // truncated toward zero.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    /**
     * The set and put methods, and put for longs, are aliases with the same effect.
     */
    public static void setBoolean(Context ctx, String key, boolean value) {
        putBoolean(ctx, key, value);
    }

    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void setString(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static void putLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    public static void put(Context ctx, String key, long value) {
        putLong(ctx, key, value);
    }
}
