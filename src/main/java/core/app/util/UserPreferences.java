/*
 * Reads and writes the app's default shared preferences; each getInstance call returns a new
 * wrapper over the same stored values. launch_count is kept here for AppRater, which raises it,
 * and for LinkDialog, which only reads it.
 */
package core.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, written by SettingsActivity under the keys "show_keyboard" and "text_size",
 * and what the rating and full-app prompts remember.
 */
public class UserPreferences {

    private final SharedPreferences prefs;

    private UserPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static UserPreferences getInstance(Context context) {
        return new UserPreferences(context.getApplicationContext());
    }

    public boolean isShowKeyboardOnStart() {
        return prefs.getBoolean("show_keyboard", false);
    }

    /** In sp; the default matches the one in res/xml/settings.xml. */
    public int getTextSize() {
        // Stored as a string and parsed on each call; a value that isn't a whole number throws
        // NumberFormatException.
        return Integer.parseInt(prefs.getString("text_size", "18"));
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        // apply updates the in-memory value at once and writes the file in the background.
        prefs.edit().putBoolean("rated", rated).apply();
    }

    public boolean isStoreOpened() {
        return prefs.getBoolean("store_opened", false);
    }

    public void setStoreOpened(boolean opened) {
        prefs.edit().putBoolean("store_opened", opened).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt("launch_count", count).apply();
    }
}
