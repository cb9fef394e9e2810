/*
 * Keeps the translation direction as one int in the "settings" preferences and maps a side (0
 * source, 1 target) through it to a language. languageIndex picks the LANGUAGES entry and the same
 * index into R.array.languages, so that array must list its names in LANGUAGES order. Each
 * getInstance call makes a new object, but all of them read the same preferences, so a switch made
 * through one is seen by the others. The toast, clipboard and keyboard calls wrap the system
 * services.
 */
package core.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import obvazo.afen.R;

import java.util.Locale;

/**
 * The direction (0 is af to en, else en to af; side 0 is the source), and the screen's messages,
 * clipboard and keyboard.
 */
public class AppSettings {

    private static final String[] LANGUAGES = {"af", "en"};

    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** A new view over the stored settings; all views share them. */
    public static AppSettings getInstance(Context context) {
        return new AppSettings(context.getApplicationContext());
    }

    public int getDirection() {
        return prefs.getInt("direction", 0);
    }

    public void switchLanguages() {
        prefs.edit().putInt("direction", getDirection() == 0 ? 1 : 0).apply();
    }

    /** Makes code the source language. */
    public void setLanguage(String code) {
        // Any code other than "af" makes English the source, which is direction 1.
        prefs.edit().putInt("direction", LANGUAGES[0].equals(code) ? 0 : 1).apply();
    }

    private int languageIndex(int side) {
        // Example: with direction 1, side 0 gives index 1, so the source is "en" and the target is
        // "af".
        return getDirection() == 0 ? side : 1 - side;
    }

    public String getLanguageCode(int side) {
        return LANGUAGES[languageIndex(side)];
    }

    public String getLanguageName(int side) {
        return context.getResources().getStringArray(R.array.languages)[languageIndex(side)];
    }

    /** The English name, as in the share subject. */
    public String getLanguageTitle(int side) {
        // With direction 0, side 0 turns "af" into "Afrikaans" whatever the device locale.
        return new Locale(getLanguageCode(side)).getDisplayLanguage(Locale.ENGLISH);
    }

    public String getSpeechLanguage() {
        // Recognition listens in the current source language.
        return getLanguageCode(0);
    }

    /** The speech service speaks both languages. */
    public boolean isSpeechAvailable(int side) {
        return true;
    }

    public void showMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void copyToClipboard(String text) {
        // The copied text also serves as the clip's label.
        clipboard().setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** "" when the clipboard holds no text. */
    public String getClipboardText() {
        ClipData clip = clipboard().getPrimaryClip();
        // Only the first item counts; getText is null for an item that holds no text.
        CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void hideKeyboard(Context context, View view) {
        keyboard(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        keyboard(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager keyboard(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
