package database;

import android.content.Context;

import c.ResultItem;
import model.SearchQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The offline Polish–Slovak dictionary. assets/plsk.txt holds one pair a line, the Polish word and
 * its Slovak translation separated by a tab; it is read both ways. A word's id is its place in the
 * sorted words of its language, from 1.
 */
public class DictionaryLookup {

    private static DictionaryLookup instance;

    // Per language id (0 Polish, 1 Slovak): each word with its translations, sorted by word.
    private final List<TreeMap<String, List<String>>> words = new ArrayList<>();

    private DictionaryLookup(Context context) {
        words.add(new TreeMap<>());
        words.add(new TreeMap<>());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("plsk.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without exactly one tab are skipped. split drops trailing empty strings,
                // so "word<tab>" gives length 1. Words are kept as written in the file.
                String[] pair = line.split("\t");
                if (pair.length == 2) {
                    // A word found on several lines collects all its translations in file order.
                    // The same line also fills the reverse map.
                    words.get(0).computeIfAbsent(pair[0], w -> new ArrayList<>()).add(pair[1]);
                    words.get(1).computeIfAbsent(pair[1], w -> new ArrayList<>()).add(pair[0]);
                }
            }
        } catch (IOException e) {
            // The constructor throws, so getInstance keeps no instance and the next call tries
            // again.
            throw new IllegalStateException("The dictionary data cannot be read", e);
        }
    }

    public static synchronized DictionaryLookup getInstance(Context context) {
        if (instance == null) {
            instance = new DictionaryLookup(context);
        }
        return instance;
    }

    /** The word as a resolved query (id from 1), or the text with id -1 when the language lacks it. */
    public SearchQuery findExact(String text, int langId) {
        // The root locale keeps lower-casing the same on any device locale.
        String key = text.trim().toLowerCase(Locale.ROOT);
        TreeMap<String, List<String>> language = words.get(langId);
        if (!language.containsKey(key)) {
            // The text comes back as typed, not trimmed.
            return new SearchQuery(-1, text, langId, "");
        }
        // headMap holds the smaller keys, so the id is the 1-based rank: with keys a, b, c the id
        // of c is 3. Counting costs time linear in that rank.
        return new SearchQuery(language.headMap(key).size() + 1, key, langId, "");
    }

    /** The translations of the query's word, null when it has none. */
    public List<ResultItem> lookup(SearchQuery query) {
        // The query text must equal a key exactly; nothing is trimmed or lower-cased here.
        List<String> translations = words.get(query.getLangId()).get(query.getText());
        if (translations == null) {
            return null;
        }
        List<ResultItem> result = new ArrayList<>();
        for (String translation : translations) {
            result.add(new ResultItem(query, translation));
        }
        return result;
    }

    /** The words of the language that start with the prefix, in order. */
    public List<SearchQuery> suggest(String prefix, int langId) {
        String key = prefix.trim().toLowerCase(Locale.ROOT);
        List<SearchQuery> result = new ArrayList<>();
        // tailMap starts at the first key not less than the prefix, and keys with the prefix
        // follow together, so the loop stops at the first that lacks it. An empty prefix gives
        // every word.
        for (Map.Entry<String, List<String>> entry : words.get(langId).tailMap(key).entrySet()) {
            if (!entry.getKey().startsWith(key)) {
                break;
            }
            result.add(findExact(entry.getKey(), langId));
        }
        return result;
    }
}
