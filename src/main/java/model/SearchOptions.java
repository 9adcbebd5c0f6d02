package model;

/**
 * How stored words are listed: the mode gives the order (NAME_UP by word, DATE_DOWN newest
 * first) or, for ALL, that every word matches.
 */
public class SearchOptions {

    /**
     * DATE_DOWN lists newest first, which the main-screen test uses to find the last searched
     * word.
     */
    public enum MatchMode { NAME_UP, ALL, DATE_DOWN }

    private final MatchMode mode;

    /** The text and the two flags that callers give are not used by this store. */
    public SearchOptions(String text, MatchMode mode, boolean exact, boolean ignoreCase) {
        this.mode = mode;
    }

    public MatchMode getMode() {
        return mode;
    }
}
