/*
 * An immutable value; FavoritesStore stores each one as a text/lang column pair, and
 * HistoryActivity shows only the text.
 */
package core.app.model;

/** A text together with the code of the language it is written in, such as "af" or "en". */
public class LanguageText {

    private final String text;
    private final String languageCode;

    public LanguageText(String text, String languageCode) {
        this.text = text;
        this.languageCode = languageCode;
    }

    public String getText() {
        return text;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
