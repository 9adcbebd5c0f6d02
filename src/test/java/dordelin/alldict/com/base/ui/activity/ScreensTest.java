/*
 * Walks the screens that MainActivity opens: saving a favourite, the favourite groups and their
 * words, history, settings and backup, the random favourite exercise, the daily reminder and the
 * share, rate and privacy items of the drawer. Each step takes the intent the previous screen
 * started from its shadow and hands it to open, which builds, sets up and idles the target
 * activity, so screens follow one another without a real back stack. Drawer items are fired
 * through the navigation menu rather than by tapping views.
 */
package dordelin.alldict.com.base.ui.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.util.Reminder;
import app.util.UserAccount;
import database.DictionaryDatabase;
import dordelin.alldict.com.base.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that MainActivity opens, and its drawer items. */
public class ScreensTest extends AppTest {

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void drawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void savedFavouriteShowsInItsGroup() {
        MainActivity main = start();
        search(main, "kot");
        // After a search, the favourite button starts AddFavActivity, which shows the word with
        // its translations joined by commas.
        main.findViewById(R.id.fab).performClick();
        AddFavActivity add = open(AddFavActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("kot — mačka, kocúr", text(add, R.id.tv_word));

        // An empty group name is refused with a toast and the screen stays open.
        add.findViewById(R.id.btn_add).performClick();
        assertEquals(add.getString(R.string.group_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_group)).setText("Zwierzęta");
        // With a name given, the entry is saved under that group and the screen closes.
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(add.isFinishing());

        drawerItem(main, R.id.nav_favorites_all);
        // FavoriteActivity lists the new group by name; tapping it opens a list of its words in
        // the same form AddFavActivity showed.
        FavoriteActivity groups = open(FavoriteActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = groups.findViewById(R.id.list);
        assertEquals(List.of("Zwierzęta"), rows(list));
        list.performItemClick(null, 0, 0);
        FavoriteViewActivity words = open(FavoriteViewActivity.class, shadowOf(groups).getNextStartedActivity());
        assertEquals(List.of("kot — mačka, kocúr"), rows((ListView) words.findViewById(R.id.list)));
    }

    @Test
    public void historyOpensTheSingleWordView() {
        MainActivity main = start();
        search(main, "kot");
        search(main, "pies");
        drawerItem(main, R.id.nav_history);
        HistoryActivity history = open(HistoryActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = history.findViewById(R.id.list);
        // History lists the newest search first, each word followed by its language name.
        assertEquals(List.of("pies (Polish)", "kot (Polish)"), rows(list));

        // Tapping the second row starts MainActivity with name and langId extras, the single word
        // view.
        list.performItemClick(null, 1, 1);
        Intent single = shadowOf(history).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("kot", single.getStringExtra("name"));
        assertEquals(0, single.getIntExtra("langId", -1));
    }

    @Test
    public void settingHidesTheSelectAllButtonAndSettingsOpenBackup() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_select).getVisibility());
        ((NavigationView) main.findViewById(R.id.nv)).getHeaderView(0).findViewById(R.id.ib_nav_settings).performClick();
        assertFalse(main.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawerItem(main, R.id.nav_settings);
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Clicking select_all changes its stored value, and the next start of MainActivity must
        // not show the select button.
        fragment.findPreference("select_all").performClick();
        // The backup preference opens BackupActivity.
        fragment.findPreference("backup").performClick();
        assertEquals(BackupActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        assertNotEquals(View.VISIBLE, start().findViewById(R.id.fab_select).getVisibility());
    }

    @Test
    public void randomFavouriteOpensAnExerciseOnlyWhenSaved() {
        MainActivity main = start();
        drawerItem(main, R.id.nav_favorites_random);
        // With no favourites saved, nothing is started and a toast says so.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_favorites), ShadowToast.getTextOfLatestToast());

        DictionaryDatabase database = DictionaryDatabase.getInstance(main);
        database.addEntry(database.addGroup("Dom"), "okno", "okno", 0);
        drawerItem(main, R.id.nav_favorites_random);
        Intent exercise = shadowOf(main).getNextStartedActivity();
        // With one saved entry, the exercise intent carries the extra exercises as the string
        // "true".
        assertEquals("true", exercise.getStringExtra("exercises"));
        FavoriteViewActivity words = open(FavoriteViewActivity.class, exercise);
        ListView list = words.findViewById(R.id.list);
        // In exercise mode a row shows only the word; tapping it adds the translation.
        assertEquals(List.of("okno"), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("okno — okno"), rows(list));
    }

    @Test
    public void reminderNotificationOpensTheExercise() {
        MainActivity main = start();
        // A second start must not add a second alarm: one alarm remains, repeating once a day.
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());

        // Delivering the scheduled intent to Reminder posts a notification; its tap intent is then
        // used to start MainActivity.
        new Reminder().onReceive(main, shadowOf(scheduled.get(0).operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        DictionaryDatabase database = DictionaryDatabase.getInstance(main);
        // A favourite is saved first, since an exercise only starts when one exists.
        database.addEntry(database.addGroup("Dom"), "okno", "okno", 0);
        MainActivity reminded = start(tap);
        Intent exercise = shadowOf(reminded).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("true", exercise.getStringExtra("exercises"));
    }

    @Test
    public void drawerSharesRatesAndOpensThePrivacyPolicy() {
        MainActivity main = start();
        NavigationView navigation = main.findViewById(R.id.nv);
        // The drawer header names the dictionary's language pair and its version.
        assertEquals("Polish–Slovak Dictionary v1.0", ((TextView) navigation.getHeaderView(0)
                .findViewById(R.id.tv_nav_group_info)).getText().toString());

        drawerItem(main, R.id.nav_share);
        // Share wraps its text in a chooser; the text holds the store link for the package.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=dordelin.alldict.com.base"));

        // Rating opens the store page and marks rating as dismissed, which stops the rating
        // prompt.
        drawerItem(main, R.id.nav_rate);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("details?id=dordelin.alldict.com.base"));
        assertTrue(UserAccount.getInstance(main).isRateDismissed());

        drawerItem(main, R.id.nav_privacy);
        // Privacy opens the address kept in the privacy_policy_url string.
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
