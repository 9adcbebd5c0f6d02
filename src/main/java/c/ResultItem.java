package c;

import model.SearchQuery;

/** One translation line of a lookup, with the query it answers. */
public class ResultItem {

    /**
     * Each line keeps its query, so a translation stays tied to its word and language.
     */
    private final SearchQuery query;
    private final String translation;

    public ResultItem(SearchQuery query, String translation) {
        this.query = query;
        this.translation = translation;
    }

    public SearchQuery getQuery() {
        return query;
    }

    public String getTranslation() {
        return translation;
    }
}
