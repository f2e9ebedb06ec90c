// Stand-in for the UnionPay SDK's pay screen (see UPPayAssistEx): it takes the trade number and
// answers at once with the set answer in "pay_result", as the SDK returns it to the caller.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN);
        String result = tn == null || tn.isEmpty() ? "fail" : UPPayAssistEx.answer;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
