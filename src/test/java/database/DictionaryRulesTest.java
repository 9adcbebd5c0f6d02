/*
 * Checks, under Robolectric, the rules the search jobs rest on. DictionaryLookup comes from its
 * singleton built with the test application and is asked for exact words, translations and prefix
 * suggestions. HistoryStack is filled with two result lists and read back last in, first out, with
 * null on an empty stack.
 */
package database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import c.ResultItem;
import model.HistoryStack;
import model.SearchQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the search jobs rest on: the dictionary's look-ups and the results' history. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryRulesTest {

    @Test
    public void lookupFindsWordsOnlyInTheirLanguageAndByPrefix() {
        DictionaryLookup lookup = DictionaryLookup.getInstance(RuntimeEnvironment.getApplication());
        // The test expects the text to be trimmed and lower-cased, so " Kot " resolves to the
        // stored "kot" with an id of 1 or more.
        SearchQuery found = lookup.findExact(" Kot ", 0);
        assertTrue(found.getId() >= 1);
        assertEquals("kot", found.getText());
        // A word missing from the asked language still gives a query, with id -1 rather than null;
        // "kot" belongs to language 0 only.
        assertEquals(-1, lookup.findExact("kot", 1).getId());
        assertTrue(lookup.findExact("mačka", 1).getId() >= 1);
        // Looking up a query that did not resolve gives null, not an empty list.
        assertNull(lookup.lookup(lookup.findExact("xyz", 0)));
        assertEquals("kot", lookup.lookup(lookup.findExact("mačka", 1)).get(0).getTranslation());

        // Prefix matching ignores case: "Ko" gives exactly "kot" then "kotek", and "kx" gives an
        // empty list, not null.
        List<SearchQuery> words = lookup.suggest("Ko", 0);
        assertEquals(List.of("kot", "kotek"), List.of(words.get(0).getText(), words.get(1).getText()));
        assertEquals(2, words.size());
        assertTrue(lookup.suggest("kx", 0).isEmpty());
    }

    @Test
    public void historyGivesTheTopResultsAndNullWhenEmpty() {
        HistoryStack history = new HistoryStack();
        assertNull(history.peek());
        assertNull(history.pop());
        // peekQuery is null both for an empty stack and for a top list with no items.
        assertNull(history.peekQuery());

        SearchQuery kot = new SearchQuery(1, "kot", 0, "");
        List<ResultItem> first = List.of(new ResultItem(kot, "mačka"));
        List<ResultItem> second = List.of(new ResultItem(new SearchQuery(2, "pies", 0, ""), "pes"));
        history.push(first);
        history.push(second);
        // peekQuery reads the query of the first item of the top list, so after pushing "kot" then
        // "pies" it gives "pies".
        assertEquals("pies", history.peekQuery().getText());
        assertEquals(second, history.pop());
        assertEquals(first, history.peek());
        assertEquals(1, history.size());
    }
}
