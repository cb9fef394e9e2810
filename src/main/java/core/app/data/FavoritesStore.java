/*
 * Stores FavoriteEntry pairs as rows of one SQLite table, where a 0/1 history column tells history
 * rows from favourites. add and addToHistory both go through insert, which flattens each pair into
 * four text columns. getEntries reads one kind back in reverse insertion order and rebuilds the
 * pairs. One store per application context is handed out, and the database file is opened when it
 * is first read or written.
 */
package core.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.app.model.FavoriteEntry;
import core.app.model.LanguageText;

import java.util.ArrayList;
import java.util.List;

/** Keeps the favourite pairs and the history of translations in one SQLite table. */
public class FavoritesStore extends SQLiteOpenHelper {

    private static FavoritesStore instance;
    private final Context context;

    private FavoritesStore(Context context) {
        super(context, "favorites.db", null, 1);
        this.context = context;
    }

    public static synchronized FavoritesStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Keyed on the application context, so activities that pass themselves still get the same
        // store.
        if (instance == null || instance.context != app) {
            instance = new FavoritesStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, which getEntries uses for its newest-first order;
        // text1/lang1 hold the source side and text2/lang2 the target.
        db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, history INTEGER NOT NULL,"
                + " text1 TEXT, lang1 TEXT, text2 TEXT, lang2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(FavoriteEntry entry) {
        insert(entry, false);
    }

    public void addToHistory(FavoriteEntry entry) {
        insert(entry, true);
    }

    private void insert(FavoriteEntry entry, boolean history) {
        ContentValues values = new ContentValues();
        values.put("history", history ? 1 : 0);
        values.put("text1", entry.getSource().getText());
        values.put("lang1", entry.getSource().getLanguageCode());
        values.put("text2", entry.getTarget().getText());
        values.put("lang2", entry.getTarget().getLanguageCode());
        // No uniqueness is checked, so adding the same pair twice gives two rows.
        getWritableDatabase().insert("entries", null, values);
    }

    /** The history or the favourites, newest first. */
    public List<FavoriteEntry> getEntries(boolean history) {
        List<FavoriteEntry> entries = new ArrayList<>();
        // The column order fixes the indices read below: 0 and 1 are the source, 2 and 3 the
        // target. The cursor closes even if reading fails, and no matching rows give an empty
        // list.
        try (Cursor c = getReadableDatabase().query("entries", new String[]{"text1", "lang1", "text2", "lang2"},
                "history = ?", new String[]{history ? "1" : "0"}, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                entries.add(new FavoriteEntry(new LanguageText(c.getString(0), c.getString(1)),
                        new LanguageText(c.getString(2), c.getString(3))));
            }
        }
        return entries;
    }
}
