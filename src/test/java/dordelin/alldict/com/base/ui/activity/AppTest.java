/*
 * Base class for the UI tests. Before each test it sets the static instance field of four
 * singletons to null by reflection, so no context or settings carry over from the last test. It
 * also gives static helpers that start MainActivity, run the main looper, type and submit a
 * search, and read text and list rows. Helpers that change views call idle afterwards, so posted
 * work has run before a test asserts.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.backup.BackupManager;
import app.util.UiHelper;
import app.util.UserAccount;
import database.DictionaryDatabase;
import dordelin.alldict.com.base.R;

import static org.robolectric.Shadows.shadowOf;

/** Starts each test on a fresh app: the singletons that hold a context or settings are dropped. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{UiHelper.class, UserAccount.class, DictionaryDatabase.class, BackupManager.class}) {
            // Each listed class must declare a static field named instance; one without it makes
            // getDeclaredField throw and fails every test.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static MainActivity start() {
        return start(new Intent());
    }

    static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the paused main looper one second forward, so delayed posts due within that second
        // run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, about five seconds in all; when the condition
        // never holds it returns without failing and leaves the caller's assert to report it.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static void search(MainActivity activity, String word) {
        TextView input = activity.findViewById(R.id.et_word);
        input.setText(word);
        // Fires the editor's search action, as the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows that the main screen's result list shows. */
    static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** The rows of a screen's plain list. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads through the adapter, so every item counts whether shown or not; each is turned
        // into text by String.valueOf.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }
}
