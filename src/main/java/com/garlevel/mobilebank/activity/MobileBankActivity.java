/*
 * Hosts the bank payment. onCreate registers with ActivityTracker and starts a PayService chosen
 * by PaySession's bank code (BankWebPayView, for one, sets the content view itself). Leaving by
 * the back key or the title back button sends an LE0002 result and finishes. onResume reports the
 * service's result when the user returns to this screen.
 */
package com.garlevel.mobilebank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garlevel.core.ActivityTracker;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.session.PaySession;
import com.garlevel.mobilebank.pay.PayService;
import com.garlevel.mobilebank.pay.PayServiceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileBankActivity extends Activity {
    private PayService payView;

    private void showPayView() {
        if (payView != null) {
            payView.start();
        } else {
            payView = PayServiceFactory.create(this, PaySession.getBankCode());
            payView.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().register(this);
        showPayView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event counts, so holding back does not send the result
        // repeatedly; returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            try {
                JSONObject result = new JSONObject("{'ret_code':'LE0002','ret_msg':'交易在WAP中处理完成'}");
                PayResultSender.sendResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        View backButton = this.findViewById(R.id.mb_iv_title_back);
        if (backButton != null) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate. BankWebPayView returns null there until
        // paymentStarted is set, so nothing is sent.
        if (payView != null) {
            JSONObject result = payView.getResult();
            if (null != result) {
                PayResultSender.sendResult(result);
            }
        }
    }
}
