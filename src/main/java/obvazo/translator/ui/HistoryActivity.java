/*
 * Loads one kind of entry from FavoritesStore once, in onCreate, and shows each entry as source
 * and target on two lines of a plain list. The loaded list is kept in a field, so a tapped row's
 * position finds the same entry. onItemClick hands that entry to MainActivity as extras, then
 * closes this screen.
 */
package obvazo.translator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import core.app.data.FavoritesStore;
import core.app.model.FavoriteEntry;

import obvazo.afen.R;

import java.util.ArrayList;
import java.util.List;

/** Lists the history ("isHistory") or the favourites; a tapped row opens that pair on the main screen. */
public class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private List<FavoriteEntry> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isHistory = getIntent().getBooleanExtra("isHistory", false);
        setTitle(isHistory ? R.string.history : R.string.favorites);

        // Not reloaded later, so rows added while this screen is open don't appear.
        entries = FavoritesStore.getInstance(this).getEntries(isHistory);
        List<String> rows = new ArrayList<>();
        for (FavoriteEntry entry : entries) {
            rows.add(entry.getSource().getText() + "\n" + entry.getTarget().getText());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoriteEntry entry = entries.get(position);
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the source language code travels; the target text goes without its code.
        intent.putExtra("lang1", entry.getSource().getLanguageCode());
        intent.putExtra("text1", entry.getSource().getText());
        intent.putExtra("text2", entry.getTarget().getText());
        startActivity(intent);
        finish();
    }
}
