/*
 * Runs payment for one bank code through either the bank's app or an embedded WebView. The
 * constructor installs a hidden full-screen layout as the activity's content view. onPayResponse
 * then picks a path from payType: it opens the app by URI and sets paymentStarted, or it shows the
 * layout and POSTs the response fields. Errors and unsupported cases go straight to
 * PayResultSender. After the app returns, getResult maps PayReturnBOCActivity.resultData to an LE
 * code.
 */
package com.garlevel.mobilebank.pay;

import android.view.View;

import com.garlevel.crypto.PayResultSender;

import org.json.JSONException;
import org.json.JSONObject;

class BocBackListener implements View.OnClickListener {
	final BocPayService owner;

	BocBackListener(BocPayService service) {
		this.owner = service;
	}

	@Override
	public void onClick(View view) {
		try {
			PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1006','ret_msg':'用户中途取消支付操作'}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
