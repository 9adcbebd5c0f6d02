/*
 * Lists all favourite groups by name, in the order getGroups gives them, and opens
 * FavoriteViewActivity for the tapped one.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import database.DictionaryDatabase;
import dordelin.alldict.com.base.R;
import model.DictionaryGroup;

import java.util.ArrayList;
import java.util.List;

/** The favourite groups; tapping one shows its words. */
public class FavoriteActivity extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = setScreen(R.layout.activity_list, getString(R.string.favorites));

        // A null filter matches every group.
        List<DictionaryGroup> groups = DictionaryDatabase.getInstance(this).getGroups(null);
        List<String> names = new ArrayList<>();
        for (DictionaryGroup group : groups) {
            names.add(group.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Positions match because names was built from groups in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            DictionaryGroup group = groups.get(position);
            // FavoriteViewActivity reads these four extras back to rebuild the group. Without an
            // "exercises" extra it shows the translations at once.
            startActivity(new Intent(this, FavoriteViewActivity.class)
                    .putExtra("id", group.getId())
                    .putExtra("image", group.getImage())
                    .putExtra("color", group.getColor())
                    .putExtra("name", group.getName()));
        });
    }
}
