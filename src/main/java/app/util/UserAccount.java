/*
 * Keeps one process-wide handle on the default shared preferences, built lazily on first use. Each
 * getter reads the stored value on every call, so changes written elsewhere show at once. Setters
 * write asynchronously through apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The user's settings and purchase state, kept in the default preferences. */
public class UserAccount {

    private static UserAccount instance;
    private final SharedPreferences prefs;

    private UserAccount(Context context) {
        // The application context keeps the singleton from holding an activity alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized UserAccount getInstance(Context context) {
        if (instance == null) {
            instance = new UserAccount(context);
        }
        return instance;
    }

    /** The e-mail that names the user's backups, empty when not set. */
    public String getAccount() {
        return prefs.getString("account", "");
    }

    /** The base address of the backup server. */
    public String getServer() {
        return prefs.getString("server", "http://203.0.113.10");
    }

    public void setPurchased(boolean purchased) {
        prefs.edit().putBoolean("purchased", purchased).apply();
    }

    /**
     * Reads the same "purchased" key that setPurchased writes; an absent key means not premium.
     */
    public boolean isPremium() {
        return prefs.getBoolean("purchased", false);
    }

    public void setRateDismissed(boolean dismissed) {
        prefs.edit().putBoolean("rate_dismissed", dismissed).apply();
    }

    public boolean isRateDismissed() {
        return prefs.getBoolean("rate_dismissed", false);
    }

    /**
     * This switch and select_all both count as on until the user stores otherwise.
     */
    public boolean isAutoFocusEnabled() {
        return prefs.getBoolean("auto_focus", true);
    }

    public boolean shouldShowSelectAll() {
        return prefs.getBoolean("select_all", true);
    }
}
