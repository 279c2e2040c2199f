// Stand-in for the payment screen: no payment is made, it answers unpaid (RESULT_CANCELED, never 40055).
package com.prisavan.activities;

import android.os.Bundle;

public class SafePaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
