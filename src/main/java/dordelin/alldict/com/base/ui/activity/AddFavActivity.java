/*
 * Builds a query from the intent's id, name, langId and transcription extras, looks up all of its
 * translations and joins them, then lists every favourite group by name. Tapping a group, or
 * adding a new named one, stores the word with the joined translation in that group and closes the
 * screen.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.util.UiHelper;
import c.ResultItem;
import database.DictionaryDatabase;
import database.DictionaryLookup;
import dordelin.alldict.com.base.R;
import model.DictionaryGroup;
import model.SearchQuery;

import java.util.ArrayList;
import java.util.List;

/** Saves the word with its translation into a favourite group that the user picks or names. */
public class AddFavActivity extends ScreenActivity {

    private SearchQuery query;
    private String translation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = setScreen(R.layout.activity_add_fav, getString(R.string.add_favorite));

        Bundle extras = getIntent().getExtras();
        // The extras must name a word the dictionary holds in that language. lookup gives null for
        // any other word, and the loop below needs a list.
        query = new SearchQuery(extras.getInt("id"), extras.getString("name"), extras.getInt("langId"),
                extras.getString("transcription"));
        List<String> translations = new ArrayList<>();
        for (ResultItem item : DictionaryLookup.getInstance(this).lookup(query)) {
            translations.add(item.getTranslation());
        }
        // For the translations "a" and "b" this gives "a, b", the single text stored with the
        // word.
        translation = String.join(", ", translations);
        ((TextView) findViewById(R.id.tv_word)).setText(query.getText() + " — " + translation);

        List<DictionaryGroup> groups = DictionaryDatabase.getInstance(this).getGroups(null);
        List<String> names = new ArrayList<>();
        for (DictionaryGroup group : groups) {
            names.add(group.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // names was filled in the order of groups, so a row's position picks its group.
        list.setOnItemClickListener((parent, view, position, id) -> save(groups.get(position).getId()));

        findViewById(R.id.btn_add).setOnClickListener(view -> {
            String name = ((EditText) findViewById(R.id.et_group)).getText().toString().trim();
            if (name.isEmpty()) {
                UiHelper.getInstance(this).showToast(getString(R.string.group_name_empty));
            } else {
                // addGroup inserts a new row even when a group with this name already exists; the
                // word goes into the new group's id.
                save(DictionaryDatabase.getInstance(this).addGroup(name));
            }
        });
    }

    private void save(int groupId) {
        DictionaryDatabase.getInstance(this).addEntry(groupId, query.getText(), translation, query.getLangId());
        UiHelper.getInstance(this).showToast(getString(R.string.saved));
        finish();
    }
}
