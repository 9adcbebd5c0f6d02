/*
 * Reads up to 100 history rows, each a word with its language id, and shows them with the language
 * name. A tap passes the word and the language id to MainActivity.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.UiHelper;
import database.DictionaryDatabase;
import dordelin.alldict.com.base.R;
import model.DictionaryEntry;
import model.SearchOptions;

import java.util.ArrayList;
import java.util.List;

/** The recent searches, newest first; tapping one shows its translations on its own. */
public class HistoryActivity extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = setScreen(R.layout.activity_list, getString(R.string.history));

        List<DictionaryEntry> entries = DictionaryDatabase.getInstance(this).search(
                new SearchOptions("", SearchOptions.MatchMode.DATE_DOWN, false, false), "", 100);
        List<String> rows = new ArrayList<>();
        for (DictionaryEntry entry : entries) {
            rows.add(entry.getWord() + " (" + UiHelper.getLanguageName(this, entry.getLangId()) + ")");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // History keeps one row per word and language, so the same word can appear twice, and each
        // tap passes its own langId.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, MainActivity.class)
                        .putExtra("name", entries.get(position).getWord())
                        .putExtra("langId", entries.get(position).getLangId())));
    }
}
