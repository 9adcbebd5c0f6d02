package k;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.util.UserAccount;
import dordelin.alldict.com.base.R;

/**
 * Counts the sessions of a free user and, from the fifth on, asks them to rate the app until
 * they do (here or through the drawer's rate item); "later" asks again in a later session.
 */
public class SessionTracker {

    static final int SESSIONS_BEFORE_PROMPT = 5;

    public SessionTracker(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Every construction counts one session, before any check, so the count keeps growing
        // after the user has rated.
        int sessions = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", sessions).apply();

        // Asks in the fifth session and each later one until rate is chosen; "later" only closes
        // the dialog.
        if (sessions < SESSIONS_BEFORE_PROMPT || UserAccount.getInstance(activity).isRateDismissed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_prompt)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // Marked before the store opens, so the prompt stops even if the page fails to
                    // open.
                    UserAccount.getInstance(activity).setRateDismissed(true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
