/*
 * Tests backup, restore and export on BackupActivity against StorageServer, which stores its files
 * in a fresh temporary folder. Before each test the server address and account mail go into
 * default shared preferences, and the database gets a group "Zwierzęta" holding the entry
 * kot–mačka. press opens a new BackupActivity, clicks one button and waits until BackupManager is
 * no longer busy. The tests then check the latest toast, the file the server keeps for the package
 * and account, the group names in the database and the text of the shared export file.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.backup.BackupManager;
import backup.StorageServer;
import database.DictionaryDatabase;
import dordelin.alldict.com.base.R;
import model.DictionaryGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup, restore and export from BackupActivity, against the stand-in server on a free local port. */
public class BackupTest extends AppTest {

    private File folder;
    private HttpServer server;
    private DictionaryDatabase database;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("storage").toFile();
        // Port 0 lets the system choose a free port; account reads the real port back from the
        // server's address.
        server = StorageServer.start(0, folder);
        account("ana@example.com");
        database = DictionaryDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The value addGroup returns is passed to addEntry as the entry's group.
        database.addEntry(database.addGroup("Zwierzęta"), "kot", "mačka", 0);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }

    private void account(String mail) {
        // commit writes at once, so an activity started next reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("account", mail).commit();
    }

    private static BackupActivity press(int button) throws InterruptedException {
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        activity.findViewById(button).performClick();
        // The click starts work off the main thread; await polls BackupManager until it reports
        // not busy.
        await(() -> !BackupManager.getInstance(activity).isBusy());
        // Once busy is cleared, the sleep and idle give main-thread work still pending, such as
        // the toast, time to run.
        Thread.sleep(100);
        idle();
        return activity;
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        // Names come in the order getGroups gives them; the restore test expects "Jedzenie" before
        // "Zwierzęta".
        for (DictionaryGroup group : database.getGroups(null)) {
            names.add(group.getName());
        }
        return names;
    }

    @Test
    public void restoreBringsBackTheBackedUpState() throws Exception {
        BackupActivity activity = press(R.id.btn_backup);
        assertEquals(activity.getString(R.string.operation_done), ShadowToast.getTextOfLatestToast());
        // The server stores the backup under storage_backup, then the package name, then the
        // account mail with ".zip".
        assertTrue(new File(folder, "storage_backup/dordelin.alldict.com.base/ana@example.com.zip").isFile());

        // A group added after the backup must be gone once restore brings back the backed-up
        // state.
        database.addGroup("Jedzenie");
        assertEquals(List.of("Jedzenie", "Zwierzęta"), groups());
        press(R.id.btn_restore);
        assertEquals(activity.getString(R.string.operation_done), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Zwierzęta"), groups());
    }

    @Test
    public void failedRestoreOrBackupIsReportedAsFailed() throws Exception {
        // No backup exists for this account, so restore must report failure.
        account("nobody@example.com");
        BackupActivity activity = press(R.id.btn_restore);
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());

        File broken = new File(folder, "storage_backup/dordelin.alldict.com.base/nobody@example.com.zip");
        broken.getParentFile().mkdirs();
        // A file that is not a zip at the account's path must also fail, must not set the result
        // code to 102 and must leave the groups as they were.
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        activity = press(R.id.btn_restore);
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        assertNotEquals(102, shadowOf(activity).getResultCode());
        assertEquals(List.of("Zwierzęta"), groups());

        // The test expects a backup sent to a "/none" path on the server to fail.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("server", "http://127.0.0.1:" + server.getAddress().getPort() + "/none").commit();
        press(R.id.btn_backup);
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());

        // An empty account is refused before any upload: the toast asks to set an account and no
        // file named only ".zip" appears.
        account("");
        press(R.id.btn_backup);
        assertEquals(activity.getString(R.string.set_account), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(broken.getParentFile(), ".zip").exists());
    }

    @Test
    public void exportSharesTheTextOfEveryGroupAndWord() throws Exception {
        BackupActivity activity = press(R.id.btn_export);
        // Export starts a chooser whose wrapped intent carries the file's URI as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("dordelin.alldict.plsk.fileprovider", file.getAuthority());
        // The file is read from the "txts" folder of the cache, found by the URI's last path
        // segment and decoded as UTF-16.
        String text = new String(Files.readAllBytes(new File(new File(activity.getCacheDir(), "txts"),
                file.getLastPathSegment()).toPath()), StandardCharsets.UTF_16);
        // A group is written as its name between three asterisks on its own line, followed by one
        // "word | translation" line per entry.
        assertEquals("***Zwierzęta***\nkot | mačka\n", text);
    }
}
