/*
 * Handles the title-bar back button. It sends the same LE0002 result JSON that MobileBankActivity
 * sends on the back key, then finishes the activity, so both exits report alike.
 */
package com.garlevel.mobilebank.activity;

import android.view.View;

import com.garlevel.crypto.PayResultSender;

import org.json.JSONException;
import org.json.JSONObject;

class BackClickListener implements View.OnClickListener {
    final MobileBankActivity activity;

    BackClickListener(MobileBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JSONObject result = new JSONObject("{'ret_code':'LE0002','ret_msg':'交易在WAP中处理完成'}");
            PayResultSender.sendResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        activity.finish();
    }
}
