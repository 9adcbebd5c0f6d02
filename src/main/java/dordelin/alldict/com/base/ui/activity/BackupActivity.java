/*
 * Wires three buttons to BackupManager and reflects its state. Backup and restore first require a
 * stored account; export does not. While an operation runs, the progress view shows and all three
 * buttons are disabled. onOperationFinished ends that state with a done or failed toast, and
 * onExportFinished ends it without one.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.view.View;

import app.backup.BackupManager;
import app.util.UiHelper;
import app.util.UserAccount;
import dordelin.alldict.com.base.R;

/** Backs the user's data up to the server, restores it from there, or exports the favourites as text. */
public class BackupActivity extends ScreenActivity {

    private final int[] buttons = {R.id.btn_backup, R.id.btn_restore, R.id.btn_export};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.activity_backup, getString(R.string.backup));

        findViewById(R.id.btn_backup).setOnClickListener(view -> {
            if (hasAccount()) {
                BackupManager.getInstance(this).startBackup();
            }
        });
        findViewById(R.id.btn_restore).setOnClickListener(view -> {
            if (hasAccount()) {
                BackupManager.getInstance(this).startRestore();
            }
        });
        findViewById(R.id.btn_export).setOnClickListener(view -> BackupManager.getInstance(this).exportToText());

        // After a rotation the operation may still run: it reports to this new screen.
        if (BackupManager.getInstance(this).isBusy()) {
            showProgress();
        }
    }

    private boolean hasAccount() {
        // An empty string is the unset default. In that case a toast asks the user to set the
        // account, and nothing starts.
        if (UserAccount.getInstance(this).getAccount().isEmpty()) {
            UiHelper.getInstance(this).showToast(getString(R.string.set_account));
            return false;
        }
        return true;
    }

    private void setBusy(boolean busy) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no space.
        findViewById(R.id.progress).setVisibility(busy ? View.VISIBLE : View.GONE);
        for (int id : buttons) {
            // Only the ids listed in buttons are locked, so a new button stays enabled unless its
            // id is added there.
            findViewById(id).setEnabled(!busy);
        }
    }

    public void showProgress() {
        setBusy(true);
    }

    public void onOperationFinished(boolean error) {
        setBusy(false);
        UiHelper.getInstance(this).showToast(getString(error ? R.string.operation_failed : R.string.operation_done));
    }

    public void onExportFinished() {
        setBusy(false);
    }
}
