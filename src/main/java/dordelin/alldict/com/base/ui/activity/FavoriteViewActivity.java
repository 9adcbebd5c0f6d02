/*
 * Rebuilds the group from its intent extras, reads its words from the database and shows one row
 * per word. In exercise mode the rows start as bare words, and a tap rewrites that row with its
 * translation.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import database.DictionaryDatabase;
import model.DictionaryEntry;
import model.DictionaryGroup;
import model.SearchOptions;

import dordelin.alldict.com.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of a favourite group with their translations. With the extra "exercises" set to
 * "true" each translation stays hidden until its word is tapped.
 */
public class FavoriteViewActivity extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        ListView list = setScreen(R.layout.activity_list, extras.getString("name"));

        DictionaryGroup group = new DictionaryGroup(extras.getInt("id"), extras.getString("name"),
                extras.getInt("image"), extras.getInt("color"));
        // Match mode ALL ignores the filter, giving every word of the group. Any sort mode but
        // DATE_DOWN, here NAME_UP, orders the words alphabetically.
        List<DictionaryEntry> entries = DictionaryDatabase.getInstance(this).getEntries(group, "",
                new SearchOptions("", SearchOptions.MatchMode.NAME_UP, false, true),
                new SearchOptions("", SearchOptions.MatchMode.ALL, false, false));

        // Calling equals on the literal is null-safe: a missing extra means false.
        boolean exercises = "true".equals(extras.getString("exercises"));
        List<String> rows = new ArrayList<>();
        for (DictionaryEntry entry : entries) {
            rows.add(exercises ? entry.getWord() : entry.getWord() + " — " + entry.getTranslation());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        if (exercises) {
            list.setOnItemClickListener((parent, view, position, id) -> {
                DictionaryEntry entry = entries.get(position);
                // rows backs the adapter and follows entries index for index, so changing it and
                // notifying redraws the tapped row. A second tap writes the same text again.
                rows.set(position, entry.getWord() + " — " + entry.getTranslation());
                adapter.notifyDataSetChanged();
            });
        }
    }
}
