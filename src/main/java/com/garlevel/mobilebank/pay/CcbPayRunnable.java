/*
 * Background task started by CcbPayService. It passes the encoded request to a_2, built with the
 * service's activity and the service, and then sets paymentStarted only if the bank app is
 * installed.
 */
package com.garlevel.mobilebank.pay;

import android.app.Activity;

class CcbPayRunnable implements Runnable {
	final CcbPayService owner;
	final String requestData;

	CcbPayRunnable(CcbPayService service, String data) {
		this.owner = service;
		this.requestData = data;
	}

	@Override
	public void run() {
		com.ccb.ccbnetpay.a_2 ccbPay =
				new com.ccb.ccbnetpay.a_2((Activity) owner.context, owner,  null);
		ccbPay.a(this.requestData);
		if (owner.isNativePayAvailable()) {
			owner.paymentStarted = true;
		}
	}
}
