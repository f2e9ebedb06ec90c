/*
 * Stateless click handler: each tap reports cancellation code LE1006 through
 * PayResultSender.sendResult. A JSONException from building the result is only printed.
 */
package com.garlevel.mobilebank.pay;

import android.view.View;

import com.garlevel.crypto.PayResultSender;

import org.json.JSONException;
import org.json.JSONObject;

class CancelClickListener implements View.OnClickListener {
	CancelClickListener() {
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
