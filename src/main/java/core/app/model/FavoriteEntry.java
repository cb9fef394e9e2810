/*
 * An immutable pair, kept as given; FavoritesStore maps its source and target onto the text1/lang1
 * and text2/lang2 columns of one row.
 */
package core.app.model;

/** A source text and its translation, as kept in the favourites and the history. */
public class FavoriteEntry {

    private final LanguageText source;
    private final LanguageText target;

    public FavoriteEntry(LanguageText source, LanguageText target) {
        this.source = source;
        this.target = target;
    }

    public LanguageText getSource() {
        return source;
    }

    public LanguageText getTarget() {
        return target;
    }
}
