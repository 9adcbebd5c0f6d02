package a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.UiHelper;
import model.SearchQuery;

import java.util.List;

/**
 * The drop-down of the word input: dictionary words that start with the text, or the recent
 * searches, which also name their language as they may be in either.
 */
public class SuggestionAdapter extends ArrayAdapter<SearchQuery> {

    private final boolean recent;

    public SuggestionAdapter(Context context, List<SearchQuery> items, boolean recent) {
        super(context, android.R.layout.simple_dropdown_item_1line, items);
        this.recent = recent;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base view already shows the item's toString. Recent searches get the word and, in
        // brackets, its language name. The text is set on each call, so recycled views never keep
        // an earlier row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        SearchQuery query = getItem(position);
        if (recent) {
            view.setText(query.getText() + " (" + UiHelper.getLanguageName(getContext(), query.getLangId()) + ")");
        }
        return view;
    }
}
