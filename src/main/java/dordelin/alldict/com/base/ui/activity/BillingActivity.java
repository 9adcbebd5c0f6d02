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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import dordelin.alldict.com.R;

import util.ContextColors;
import app.util.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    private BillingClient billingClient;



    private ProgressBar progressBar;

    private final String storeKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private final String productId = "dordelin.alldict.plsk.buy";





    private int resolveThemeAttr(int attrId) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    private void returnToMain() {
        Intent intent = new Intent( BillingActivity.this, MainActivity.class ) ;
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK ) ;
        finish() ;
        startActivity( intent ) ;
    }

    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this ) ;
        builder.s( message ) ;
        builder.n(android.R.string.ok , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                returnToMain() ;
            }
        }) ;

        AlertDialog dialog = builder.a() ;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = ContextColors.resolveColor(BillingActivity.this, 2131100440);
                dialog.k(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        });

        dialog.show() ;
    }

    void queryProductDetails() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b(productId)
                        .c(BillingClient.ProductType.INAPP)
                        .a());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.a()
                        .b(productList)
                        .a();

        billingClient.e(queryProductDetailsParams, new S0.e_2() {
            @Override
            public void a(BillingResult billingResult,
                                                     QueryProductDetailsResult productDetailsQueryResult) {
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {

                    List<ProductDetails> productDetailsList = productDetailsQueryResult.a();

                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        ProductDetails productDetails = productDetailsList.get(0);
                        launchBillingFlow(productDetails);
                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " +
                            billingResult.a());
                }
            }
        });
    }

    void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.a()
                        .b(productDetails)
                        .a());

        BillingFlowParams billingFlowParams = BillingFlowParams.a()
                .b(productDetailsParamsList)
                .a();

        BillingResult billingResult = billingClient.c(this, billingFlowParams);
        if (billingResult.c() != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " +
                    billingResult.a());
        }
    }

    void startConnection() {
        billingClient.g(new S0.d_2() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            // Connection lost: reconnect
            @Override
            public void b() {
                startConnection();
            }

        });
    }

    void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.f()) {

                S0.a_2 acknowledgePurchaseParams =
                        S0.a_2.b()
                                .b(purchase.d())
                                .a();


                billingClient.a(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {

                        if (purchase.b().contains(productId)) {
                            runOnUiThread(() -> {
                                UserAccount.getInstance(BillingActivity.this).setPurchased(true);

                                showMessageDialog(getString(2131886142));

                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " +
                                billingResult.a());
                    }
                });
            } else {

                if (purchase.b().contains(productId)) {
                    runOnUiThread(() -> {
                        UserAccount.getInstance(BillingActivity.this).setPurchased(true);

                        showMessageDialog(getString(2131886142));

                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    }

    void restorePurchases() {

        if (!billingClient.b()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        S0.h_2 queryPurchasesParams = 
            S0.h_2.a()
                .b(BillingClient.ProductType.INAPP)
                .a();

        billingClient.f(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.c() == 
                BillingClient.BillingResponseCode.OK) {

                if (purchases != null && !purchases.isEmpty()) {
                    Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");

                    for (Purchase purchase : purchases) {

                        if (purchase.b().contains(productId)) {

                            if (purchase.c() == Purchase.PurchaseState.PURCHASED) {

                                runOnUiThread(() -> {
                                    UserAccount.getInstance(BillingActivity.this).setPurchased(true);

                                    showMessageDialog(getString(2131886143));

                                    progressBar.setVisibility(View.GONE);
                                });

                                return;
                            }
                        }
                    }

                    // Nothing to restore: offer the product
                    queryProductDetails();

                } else {

                    queryProductDetails();
                }
            } else {

                Log.e("BillingActivity", "Failed to query purchases: " +
                        billingResult.a());

                queryProductDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492894);

        Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar ) ;
        s0( toolbar ) ;

        Window window = getWindow();
        window.setNavigationBarColor( resolveThemeAttr( 2130968867 ) );
        window.setStatusBarColor( resolveThemeAttr( 2130968869 ) );

        toolbar.setLogo( 2131230963 );

        if (j0() != null) {
            j0().r(true);
        }

        progressBar = findViewById(R.id.progress);

        billingClient = BillingClient.d(this)
                .b(
                        PendingPurchasesParams.c()
                            .b()
                            .a()
                )
                .c((billingResult, purchases) -> {

                    if (billingResult.c() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }).a();

        startConnection();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == android.R.id.home ) {
            finish() ;
            return true ;
        }
        return super.onOptionsItemSelected( item ) ;
    }

}
