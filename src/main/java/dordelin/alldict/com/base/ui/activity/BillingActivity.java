/*
 * Runs a one-time in-app purchase of a single product through the Play Billing client. onCreate
 * builds the client with a purchase listener and connects. Once setup succeeds, restorePurchases
 * looks for an owned copy of the product; if none is found, queryProductDetails fetches the
 * product and launchBillingFlow opens the purchase screen. New purchases reach the listener and
 * pass through handlePurchase, which acknowledges them first when needed. Every success path sets
 * the account's purchased flag, hides the progress bar and shows a dialog whose OK button returns
 * to MainActivity.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import dordelin.alldict.com.base.R;

import app.util.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * Built in onCreate and used by every billing method below, so it must exist before
     * startConnection runs.
     */
    private BillingClient billingClient;



    /**
     * Hidden on each successful unlock or restore; failure paths leave it as it is.
     */
    private ProgressBar progressBar;

    private final String storeKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Used both to request product details and to filter owned purchases; a purchase whose product
     * list lacks this ID is ignored.
     */
    private final String productId = "dordelin.alldict.plsk.buy";





    /**
     * Resolves with resolveRefs set to true, so an attribute that points at a color resource
     * yields the final color int in data rather than the reference.
     */
    private int resolveThemeAttr(int attrId) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing MainActivity in the stack. Calling
     * finish before startActivity still delivers the intent, because finishing only schedules this
     * activity's teardown.
     */
    private void returnToMain() {
        Intent intent = new Intent( BillingActivity.this, MainActivity.class ) ;
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK ) ;
        finish() ;
        startActivity( intent ) ;
    }

    /**
     * Shared by the purchase and restore paths; dismissing with OK always leaves this screen
     * through returnToMain.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this ) ;
        builder.setMessage( message ) ;
        builder.setPositiveButton(android.R.string.ok , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                returnToMain() ;
            }
        }) ;

        AlertDialog dialog = builder.create() ;

        // The button color is set in onShow because getButton returns null until the dialog has
        // been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = ContextCompat.getColor(BillingActivity.this, 2131100440);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        });

        dialog.show() ;
    }

    /**
     * Asks for exactly one INAPP product. An empty result or an error code is only logged, so the
     * screen stays open with nothing launched.
     */
    void queryProductDetails() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                     QueryProductDetailsResult productDetailsQueryResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    List<ProductDetails> productDetailsList = productDetailsQueryResult.getProductDetailsList();

                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        // Index 0 is enough because the request named a single product.
                        ProductDetails productDetails = productDetailsList.get(0);
                        launchBillingFlow(productDetails);
                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " +
                            billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * The launch result only says whether the purchase screen opened; the purchase outcome arrives
     * later at the listener set in onCreate.
     */
    void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " +
                    billingResult.getDebugMessage());
        }
    }

    /**
     * Only an OK setup result moves on to restorePurchases; any other setup code ends the flow
     * silently. A disconnect calls this method again at once.
     */
    void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            // Connection lost: reconnect
            @Override
            public void onBillingServiceDisconnected() {
                startConnection();
            }

        });
    }

    /**
     * Acts only on PURCHASED; a pending purchase is ignored here. An unacknowledged purchase is
     * unlocked only after the acknowledgement returns OK, while an already acknowledged one is
     * unlocked at once.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();


                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // The acknowledgement above goes out for any purchased product, but only
                        // this product triggers the unlock.
                        if (purchase.getProducts().contains(productId)) {
                            // Posted to the UI thread because the billing callback may arrive off
                            // it, and the dialog and progress bar must be touched on the main
                            // thread.
                            runOnUiThread(() -> {
                                UserAccount.getInstance(BillingActivity.this).setPurchased(true);

                                showMessageDialog(getString(2131886142));

                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " +
                                billingResult.getDebugMessage());
                    }
                });
            } else {

                if (purchase.getProducts().contains(productId)) {
                    runOnUiThread(() -> {
                        UserAccount.getInstance(BillingActivity.this).setPurchased(true);

                        showMessageDialog(getString(2131886142));

                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    }

    /**
     * Skipped when the client is not ready, which is the case until setup has finished; after such
     * an early return the product is not offered either.
     */
    void restorePurchases() {

        if (!billingClient.isReady()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        QueryPurchasesParams queryPurchasesParams = 
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == 
                BillingClient.BillingResponseCode.OK) {

                if (purchases != null && !purchases.isEmpty()) {
                    Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");

                    // The first owned purchase of this product in PURCHASED state wins. For
                    // example, with [other product, this product PURCHASED], the first entry is
                    // skipped, the second unlocks, and the method returns.
                    for (Purchase purchase : purchases) {

                        if (purchase.getProducts().contains(productId)) {

                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                runOnUiThread(() -> {
                                    UserAccount.getInstance(BillingActivity.this).setPurchased(true);

                                    // Uses a different message resource from the one shown after a
                                    // new purchase.
                                    showMessageDialog(getString(2131886143));

                                    progressBar.setVisibility(View.GONE);
                                });

                                // Leaves only the callback lambda, which stops the fallback to
                                // queryProductDetails below.
                                return;
                            }
                        }
                    }

                    // Nothing to restore: offer the product
                    queryProductDetails();

                } else {

                    // No purchases at all, so the product is offered for sale.
                    queryProductDetails();
                }
            } else {

                Log.e("BillingActivity", "Failed to query purchases: " +
                        billingResult.getDebugMessage());

                // A failed query also falls back to offering the product, so a restore error does
                // not block buying.
                queryProductDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the toolbar and progress bar lookups below, which would
        // return null without it.
        setContentView(2131492894);

        Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar ) ;
        setSupportActionBar( toolbar ) ;

        Window window = getWindow();
        window.setNavigationBarColor( resolveThemeAttr( R.attr.appNavigationBarColor ) );
        window.setStatusBarColor( resolveThemeAttr( R.attr.appStatusBarColor ) );

        toolbar.setLogo( 2131230963 );

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Assigned before startConnection, because every unlock callback dereferences it.
        progressBar = findViewById(R.id.progress);

        // Pending purchases are enabled for one-time products; they reach handlePurchase but are
        // not unlocked until their state becomes PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build()
                )
                .setListener((billingResult, purchases) -> {

                    // Non-OK codes, such as a user cancel, are dropped without feedback, and the
                    // screen stays as it is.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }).build();

        startConnection();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The up button only finishes this activity, while the dialog's OK button relaunches
        // MainActivity with CLEAR_TOP.
        if ( item.getItemId() == android.R.id.home ) {
            finish() ;
            return true ;
        }
        return super.onOptionsItemSelected( item ) ;
    }

}
