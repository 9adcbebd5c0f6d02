/*
 * Checks the remove-ads purchase, the banner and the rating prompt as MainActivity and
 * BillingActivity show them. A free user sees the banner and the remove-ads drawer item; once
 * UserAccount is marked purchased, a new start shows neither. BillingActivity is driven straight
 * through handlePurchase with a purchase built from JSON, because no store is reachable here. The
 * rating test starts MainActivity many times in one test and expects the prompt from the fifth
 * start on until the user rates.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.util.UserAccount;
import dordelin.alldict.com.base.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remove-ads purchase, the banner and the rating prompt. */
public class PremiumTest extends AppTest {

    private static boolean removeAdsShown(MainActivity activity) {
        // Reads whether the remove-ads item of the drawer menu is visible.
        return ((NavigationView) activity.findViewById(R.id.nv)).getMenu().findItem(R.id.nav_remove_ads).isVisible();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void freeUserSeesBannerAndRemoveAdsPremiumDoesNot() {
        MainActivity free = start();
        assertEquals(View.VISIBLE, free.findViewById(R.id.google_ads_banner).getVisibility());
        assertTrue(removeAdsShown(free));

        // Purchased is set before the second start, so that start reads the user as premium.
        UserAccount.getInstance(free).setPurchased(true);
        MainActivity premium = start();
        assertEquals(View.GONE, premium.findViewById(R.id.google_ads_banner).getVisibility());
        assertFalse(removeAdsShown(premium));
    }

    @Test
    public void acknowledgedPurchaseMakesTheUserPremium() throws Exception {
        BillingActivity billing = Robolectric.setupActivity(BillingActivity.class);
        idle();
        // No store here: billing is unavailable and the user stays unpaid.
        assertFalse(UserAccount.getInstance(billing).isPremium());

        // The purchase names the app's product, is marked acknowledged and has purchaseState 0;
        // handling it must make the user premium and show a dialog saying so.
        billing.handlePurchase(new Purchase("{\"productId\":\"dordelin.alldict.plsk.buy\",\"purchaseState\":0,"
                + "\"acknowledged\":true,\"purchaseToken\":\"token\"}", "signature"));
        idle();
        assertTrue(UserAccount.getInstance(billing).isPremium());
        assertEquals(billing.getString(R.string.purchase_done),
                message(dialog()));
    }

    @Test
    public void ratingPromptComesWhenDueUntilRated() {
        // Four starts in a row show no dialog.
        for (int session = 1; session < 5; session++) {
            start();
        }
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity fifth = start();
        AlertDialog later = dialog();
        assertEquals(fifth.getString(R.string.rate_prompt), message(later));
        // The negative button puts the prompt off, so the next start asks again.
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        MainActivity sixth = start();
        AlertDialog rate = dialog();
        // The positive button marks rating as dismissed and opens the store page for the package.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UserAccount.getInstance(sixth).isRateDismissed());
        assertTrue(shadowOf(sixth).getNextStartedActivity().getDataString().endsWith("id=dordelin.alldict.com.base"));

        // After rating, a new start opens no dialog, so the latest dialog is still the one already
        // answered.
        start();
        assertSame(rate, dialog());
    }
}
