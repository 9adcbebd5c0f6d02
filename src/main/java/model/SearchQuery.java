package model;

/**
 * A word to look up in one language. An id below 1 means the query is not yet resolved to a
 * dictionary word; DictionaryLookup gives the resolved form.
 */
public class SearchQuery {

    private final int id;
    private final String text;
    private final int langId;
    private final String transcription;

    public SearchQuery(String text, int langId) {
        // A typed query starts unresolved, with id -1 and an empty transcription, until a lookup
        // gives the dictionary form.
        this(-1, text, langId, "");
    }

    public SearchQuery(int id, String text, int langId, String transcription) {
        this.id = id;
        this.text = text;
        this.langId = langId;
        this.transcription = transcription;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getLangId() {
        return langId;
    }

    public String getTranscription() {
        return transcription;
    }

    /** The text, which the suggestion drop-down shows and filters on. */
    @Override
    public String toString() {
        return text;
    }
}
