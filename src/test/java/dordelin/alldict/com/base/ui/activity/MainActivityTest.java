/*
 * Runs the main screen's search jobs end to end under Robolectric, each from a freshly started
 * MainActivity with the singletons reset by AppTest. The tests search by typing, suggestions,
 * recent searches, paste, voice, shared and selected text, and the single word view, then read the
 * shown rows, toasts, preferences and stored history. Language 0 is Polish and 1 is Slovak, and
 * the expected rows rest on the words the bundled dictionary holds.
 */
package dordelin.alldict.com.base.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.UiHelper;
import database.DictionaryDatabase;
import dordelin.alldict.com.base.R;
import model.SearchOptions;
import model.SearchQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search jobs of the main screen, each run from the start of the app. */
public class MainActivityTest extends AppTest {

    @Test
    public void startsWithLayoutDrawerAndToolbar() {
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.dl) instanceof DrawerLayout);
        assertEquals(1, ((NavigationView) activity.findViewById(R.id.nv)).getHeaderCount());
        // On a fresh start the left label names Polish, the language searched from, and the right
        // one Slovak.
        assertEquals("Polish", text(activity, R.id.tv_switch_left_text));
        assertEquals("Slovak", text(activity, R.id.tv_switch_right_text));
    }

    @Test
    public void searchShowsTranslationsStoresHistoryAndOffersFavourite() {
        MainActivity activity = start();
        search(activity, "Kot");
        // "Kot" is matched as "kot" and shows its two translations in this order.
        assertEquals(List.of("mačka", "kocúr"), rows(activity));
        // The search is also stored in history: only the DATE_DOWN mode of SearchOptions counts,
        // so the newest entry comes first and is "kot".
        assertEquals("kot", DictionaryDatabase.getInstance(activity).search(
                new SearchOptions("", SearchOptions.MatchMode.DATE_DOWN, false, false), "", 30).get(0).getWord());
        // Once results are shown, the favourite button appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void typingOffersWordsThatStartWithTheText() {
        MainActivity activity = start();
        AutoCompleteTextView input = activity.findViewById(R.id.et_word);
        input.append("k");
        input.append("o");
        // The drop-down is filled from the typed prefix: "ko" gives two words, with "kotek"
        // second.
        ListAdapter suggestions = input.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("kotek", ((SearchQuery) suggestions.getItem(1)).getText());

        // Deleting a letter while text remains keeps the clear icon.
        input.getText().delete(1, 2);
        ImageButton paste = activity.findViewById(R.id.ib_paste);
        // getCreatedFromResId tells which drawable resource the paste button now holds.
        assertEquals(R.drawable.ic_clear, shadowOf(paste.getDrawable()).getCreatedFromResId());

        // Choosing the suggestion at position 1 searches "kotek" at once and shows its one
        // translation.
        input.getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();
        assertEquals(List.of("mačiatko"), rows(activity));
    }

    @Test
    public void touchingTheEmptyInputOffersRecentSearches() {
        MainActivity activity = start();
        search(activity, "kot");
        search(activity, "pies");
        AutoCompleteTextView input = activity.findViewById(R.id.et_word);
        input.setText("");
        // With empty input, a touch down fills the drop-down with recent searches, newest first.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ListAdapter recent = input.getAdapter();
        assertEquals("pies", ((SearchQuery) recent.getItem(0)).getText());
        assertEquals("kot", ((SearchQuery) recent.getItem(1)).getText());

        // Choosing the second recent entry searches "kot" again and shows its two rows.
        input.getOnItemClickListener().onItemClick(null, null, 1, 1);
        idle();
        assertEquals(List.of("mačka", "kocúr"), rows(activity));
    }

    @Test
    public void wordOfTheOtherLanguageOffersToSwitch() {
        MainActivity activity = start();
        // "mačka" is a Slovak word, so searching it in Polish finds nothing.
        search(activity, "mačka");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_empty).getVisibility());
        // The empty card names the word and the language it was missing from, and a toast says it
        // exists in the other language.
        assertEquals("'mačka' was not found in Polish", text(activity, R.id.tv_empty));
        assertEquals(activity.getString(R.string.found_in_other_language), ShadowToast.getTextOfLatestToast());

        // Tapping the card switches to language 1 and repeats the search there, which hides the
        // card.
        activity.findViewById(R.id.cv_empty).performClick();
        idle();
        assertEquals(1, UiHelper.getInstance(activity).loadLanguageId());
        assertEquals(List.of("kot"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.cv_empty).getVisibility());
    }

    @Test
    public void wordInNeitherLanguageShowsTheNearestWordOrNothingFound() throws Exception {
        MainActivity activity = start();
        // "kote" is in neither language; the nearest word is found off the main thread, so the
        // test waits for rows, here the translation of "kotek".
        search(activity, "kote");
        await(() -> !rows(activity).isEmpty());
        assertEquals(List.of("mačiatko"), rows(activity));

        search(activity, "xyz");
        // A word with no near match ends with the nothing found toast, which also comes after
        // background work.
        await(() -> activity.getString(R.string.nothing_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchButtonAndLanguageBarSwapTheDirection() {
        MainActivity activity = start();
        search(activity, "syn");
        // The switch button writes lang_id 1, swaps the labels and searches the current word again
        // in Slovak, where "syn" gives "syn".
        activity.findViewById(R.id.ib_switch).performClick();
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lang_id", 0));
        assertEquals("Slovak", text(activity, R.id.tv_switch_left_text));
        assertEquals(List.of("syn"), rows(activity));

        // A tap on the language bar swaps back to language 0.
        activity.findViewById(R.id.language_bar).performClick();
        idle();
        assertEquals(0, UiHelper.getInstance(activity).loadLanguageId());
        assertEquals("Polish", text(activity, R.id.tv_switch_left_text));
    }

    @Test
    public void pasteSearchesTheClipboardOrClearsAndLongPressCopies() {
        MainActivity activity = start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "pies"));
        // With an empty input, the paste button puts the clipboard text in the input and searches
        // it.
        activity.findViewById(R.id.ib_paste).performClick();
        idle();
        assertEquals("pies", text(activity, R.id.et_word));
        assertEquals(List.of("pes"), rows(activity));

        ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(0).performLongClick();
        assertEquals("pes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.item_copied), ShadowToast.getTextOfLatestToast());

        // Once the input holds text, the same button clears it instead of pasting.
        activity.findViewById(R.id.ib_paste).performClick();
        assertEquals("", text(activity, R.id.et_word));
    }

    @Test
    public void voiceSearchAsksInTheLanguageAndSearchesTheWord() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_voice_search);
        Intent recognize = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        // The recogniser is asked in the locale of the current language, "pl-PL" for Polish.
        assertEquals("pl-PL", recognize.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        ArrayList<String> heard = new ArrayList<>(List.of("woda"));
        // The first recognised word in EXTRA_RESULTS is searched like typed text.
        shadowOf(activity).receiveResult(recognize, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        assertEquals(List.of("voda"), rows(activity));
    }

    @Test
    public void sharedAndSelectedTextAreSearched() {
        // Text shared as text/plain and text passed with PROCESS_TEXT are each searched as the
        // activity starts.
        MainActivity shared = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "chleb"));
        assertEquals(List.of("chlieb"), rows(shared));

        MainActivity selected = start(new Intent(Intent.ACTION_PROCESS_TEXT)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "ser"));
        assertEquals(List.of("syr"), rows(selected));
    }

    @Test
    public void singleWordViewLocksTheDrawerAndCloses() {
        // The name and langId extras open the single word view: the word is searched at once and
        // the drawer is locked shut.
        Intent intent = new Intent().putExtra("name", "woda").putExtra("langId", 0);
        MainActivity byHome = start(intent);
        assertEquals(List.of("voda"), rows(byHome));
        DrawerLayout drawer = byHome.findViewById(R.id.dl);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // In this view, home finishes the activity instead of opening the drawer.
        shadowOf(byHome).clickMenuItem(android.R.id.home);
        assertTrue(byHome.isFinishing());

        MainActivity byBack = start(intent);
        // Back also finishes it at once, with no ask-before-exit step.
        byBack.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(byBack.isFinishing());
    }

    @Test
    public void backClosesDrawerThenWalksBackThenAsksBeforeExit() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.dl);
        // Opening without animation leaves the drawer fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        for (int frame = 0; frame < 20; frame++) {
            // The drawer slides shut as the frames compute its scroll.
            drawer.computeScroll();
            idle();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        search(activity, "kot");
        search(activity, "pies");
        // Back walks the results history: after "kot" then "pies", one back shows the rows for
        // "kot" again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(List.of("mačka", "kocúr"), rows(activity));

        // After a search that shows no results, back shows the last results again.
        search(activity, "mačka");
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(List.of("mačka", "kocúr"), rows(activity));

        // With no earlier results to show, the first back only warns with a toast and the second
        // one finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchWordSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        search(controller.get(), "kot");
        // Recreation must keep the typed word and show its results again.
        controller.recreate();
        idle();
        assertEquals("kot", text(controller.get(), R.id.et_word));
        assertEquals(List.of("mačka", "kocúr"), rows(controller.get()));
    }
}
