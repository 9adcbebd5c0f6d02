/*
 * Hosts a preference fragment that inflates R.xml.preferences and writes to the default shared
 * preferences that UserAccount reads.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import dordelin.alldict.com.base.R;

/** The settings that UserAccount reads, and the way to the backup screen. */
public class SettingsActivity extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_settings, getString(R.string.settings));
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
