/*
 * Runs the purchase screen for the "full_library" product. The buy button asks StoreBilling to buy
 * it. A true answer stores InAppPurchaseStatus as true and closes the screen; the list adapters
 * read that flag when they bind rows, to colour and unlock version "p" items. A false answer shows
 * an alert and keeps the screen open, so the user can try again.
 */
package com.syvevan.mpcatholicbible;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.syvevan.mpcatholicbible.constants.CatholicBibleUtils;

import store.billing.StoreBilling;

/**
 * Sells the product that unlocks every paid ("p") item. Only a purchase the store reports as
 * completed saves the purchase status.
 */
public class InAppPurchaseActivity extends FragmentActivity {

    private static final String PRODUCT_ID = "full_library";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_app_purchase);

        Button buyBtn = (Button) findViewById(R.id.buy_button);
        buyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StoreBilling.purchase(PRODUCT_ID)) {
                    // Rows bound after this call read the new flag, which is how an item bought
                    // here turns black once its list is bound again.
                    CatholicBibleUtils.savePreferences("InAppPurchaseStatus", true, InAppPurchaseActivity.this);
                    finish();
                } else {
                    // The status stays as it was, so paid items stay locked.
                    CatholicBibleUtils.showAlertDialog(InAppPurchaseActivity.this, getString(R.string.purchase_not_completed_message), false);
                }
            }
        });
    }
}
