package model;

import c.ResultItem;

import java.util.ArrayList;
import java.util.List;

/** The results shown on the main screen, newest on top, for walking back with the back key. */
public class HistoryStack {

    /**
     * The end of the list is the top, so push and pop work on the last index and never shift other
     * entries.
     */
    private final List<List<ResultItem>> stack = new ArrayList<>();

    public void push(List<ResultItem> results) {
        stack.add(results);
    }

    /** Removes and gives the top results, null when empty. */
    public List<ResultItem> pop() {
        return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
    }

    /** Gives the top results without removing them, null when empty. */
    public List<ResultItem> peek() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public int size() {
        return stack.size();
    }

    /** The query that the top results answer, null when empty. */
    public SearchQuery peekQuery() {
        List<ResultItem> top = peek();
        // An empty result list also gives null, because the query is read only from its first
        // item.
        return top == null || top.isEmpty() ? null : top.get(0).getQuery();
    }
}
