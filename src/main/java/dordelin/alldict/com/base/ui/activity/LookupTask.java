package dordelin.alldict.com.base.ui.activity;

import app.util.UiHelper;
import database.DictionaryLookup;
import dordelin.alldict.com.base.R;
import model.SearchQuery;

import java.util.List;

/**
 * The wider search for a word that is in neither language: the nearest dictionary word that starts
 * with the text is shown, or the user is told that nothing was found.
 */
public class LookupTask implements Runnable {

    private final MainActivity activity;
    private final SearchQuery query;

    public LookupTask(MainActivity activity, SearchQuery query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        // Calling getInstance here may load the whole dictionary on first use.
        List<SearchQuery> words = DictionaryLookup.getInstance(activity).suggest(query.getText(), query.getLangId());
        // Views may be touched only on the UI thread.
        activity.runOnUiThread(() -> {
            if (words.isEmpty()) {
                UiHelper.getInstance(activity).showToast(activity.getString(R.string.nothing_found));
            } else {
                // The first match is the smallest word with the prefix: for "ab", "ab" comes
                // before "abc".
                activity.showQuery(words.get(0));
            }
        });
    }
}
