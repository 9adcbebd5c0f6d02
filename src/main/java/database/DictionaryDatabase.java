package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.DictionaryEntry;
import model.DictionaryGroup;
import model.SearchOptions;
import model.SearchQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own data in the SQLite file user_data: the search history and the favourite groups
 * with their words. BackupManager closes it while it zips or replaces the file, then opens it.
 */
public class DictionaryDatabase {

    private static DictionaryDatabase instance;

    private final Context context;
    private SQLiteOpenHelper helper;

    private DictionaryDatabase(Context context) {
        // The application context, because the singleton outlives any screen.
        this.context = context.getApplicationContext();
        open();
    }

    public static synchronized DictionaryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DictionaryDatabase(context);
        }
        return instance;
    }

    /**
     * Replaces the helper. The file itself opens only at the next db() call, so BackupManager can
     * reopen after replacing the file.
     */
    public synchronized void open() {
        // Version 1: onCreate runs only for a new file, and onUpgrade does nothing, so table
        // changes here do not reach existing files.
        helper = new SQLiteOpenHelper(context, "user_data", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The key on word and lang keeps one row per word and language; addToHistory
                // replaces that row rather than adding a duplicate.
                db.execSQL("CREATE TABLE history (word TEXT, lang INTEGER, date INTEGER, PRIMARY KEY (word, lang))");
                db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY, name TEXT, image INTEGER, color INTEGER)");
                db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY, group_id INTEGER, word TEXT, translation TEXT, lang INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void close() {
        helper.close();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Stores the query as the newest search of its word. */
    public synchronized void addToHistory(SearchQuery query) {
        ContentValues values = new ContentValues();
        values.put("word", query.getText());
        values.put("lang", query.getLangId());
        values.put("date", System.currentTimeMillis());
        // REPLACE deletes the old row and inserts a new one, so a repeated search gets a fresh
        // date and rowid and moves to the top.
        db().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Searched words that start with the filter, newest first for DATE_DOWN, else by word. */
    public synchronized List<DictionaryEntry> search(SearchOptions options, String filter, int limit) {
        // rowid breaks ties between searches stored in the same millisecond.
        String order = options.getMode() == SearchOptions.MatchMode.DATE_DOWN ? "date DESC, rowid DESC" : "word";
        List<DictionaryEntry> result = new ArrayList<>();
        // The filter is a bound argument with % appended, so it matches as a prefix; an empty
        // filter matches every word. LIKE ignores case only for ASCII letters.
        try (Cursor cursor = db().query("history", new String[]{"word", "lang"}, "word LIKE ?",
                new String[]{filter + "%"}, null, null, order, String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                result.add(new DictionaryEntry(cursor.getString(0), "", cursor.getInt(1)));
            }
        }
        return result;
    }

    /** The favourite groups whose name starts with the filter; null gives all. */
    public synchronized List<DictionaryGroup> getGroups(String filter) {
        List<DictionaryGroup> result = new ArrayList<>();
        // A null or empty filter becomes "%", which matches every group.
        try (Cursor cursor = db().query("groups", new String[]{"id", "name", "image", "color"}, "name LIKE ?",
                new String[]{(filter == null ? "" : filter) + "%"}, null, null, "name")) {
            while (cursor.moveToNext()) {
                result.add(new DictionaryGroup(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
        }
        return result;
    }

    /**
     * The group's words. With a match mode other than ALL only words that start with the filter
     * are given; the sort options order them by word (NAME_UP) or newest first (DATE_DOWN).
     */
    public synchronized List<DictionaryEntry> getEntries(DictionaryGroup group, String filter,
                                                         SearchOptions sort, SearchOptions match) {
        // ALL ignores the filter: the empty prefix becomes "%".
        String prefix = match.getMode() == SearchOptions.MatchMode.ALL ? "" : filter;
        // Ids are given in increasing order, so id DESC lists the newest first.
        String order = sort.getMode() == SearchOptions.MatchMode.DATE_DOWN ? "id DESC" : "word";
        List<DictionaryEntry> result = new ArrayList<>();
        try (Cursor cursor = db().query("entries", new String[]{"word", "translation", "lang"},
                "group_id = ? AND word LIKE ?", new String[]{String.valueOf(group.getId()), prefix + "%"},
                null, null, order)) {
            while (cursor.moveToNext()) {
                result.add(new DictionaryEntry(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return result;
    }

    /** A random group that holds words, null when no word is saved. */
    public synchronized DictionaryGroup getRandomFavorite() {
        // Only groups with at least one entry qualify; RANDOM() picks a new one on each call.
        try (Cursor cursor = db().rawQuery("SELECT id, name, image, color FROM groups WHERE id IN "
                + "(SELECT group_id FROM entries) ORDER BY RANDOM() LIMIT 1", null)) {
            return cursor.moveToFirst()
                    ? new DictionaryGroup(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3))
                    : null;
        }
    }

    /** Makes a new favourite group and gives its id. */
    public synchronized int addGroup(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("image", 0);
        values.put("color", 0);
        // insert returns the new rowid, which is the id column here, or -1 on failure.
        return (int) db().insert("groups", null, values);
    }

    public synchronized void addEntry(int groupId, String word, String translation, int langId) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("word", word);
        values.put("translation", translation);
        values.put("lang", langId);
        db().insert("entries", null, values);
    }
}
