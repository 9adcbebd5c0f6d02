package model;

/** A stored word: a favourite with its translation, or a history entry (translation empty). */
public class DictionaryEntry {

    private final String word;
    private final String translation;
    private final int langId;

    /**
     * langId is the dictionary language as in DictionaryLookup: 0 Polish, 1 Slovak.
     */
    public DictionaryEntry(String word, String translation, int langId) {
        this.word = word;
        this.translation = translation;
        this.langId = langId;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }

    public int getLangId() {
        return langId;
    }
}
