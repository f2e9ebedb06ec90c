/*
 * Maps a bank code, compared case-insensitively, to its BaseWebPayView subclass. The service is
 * returned only when isEnvReady() is true, and unknown codes or unready services give null.
 */
package com.garlevel.mobilebank.pay;

import android.content.Context;

public class PayServiceFactory {
	public static PayService create (Context context, String provider) {

		BaseWebPayView payService = null;
		if (provider.equalsIgnoreCase("01050000")) {		// 建行
			payService = new CcbPayService(context, provider);
		} else if (provider.equalsIgnoreCase("01030000")) {
			payService = new BankWebPayView(context, provider);
		} else if (provider.equalsIgnoreCase("01020000")) {
			payService = new IcbcPayService(context, provider);
		} else if (provider.equalsIgnoreCase("03080000")) {		// 招行
			payService = new CmbPayService(context, provider);
		} else if (provider.equalsIgnoreCase("01040000")) {		// 中行
			payService = new BocPayService(context, provider);
		} else if (provider.equalsIgnoreCase("01000000")) {
			payService = new PsbcPayService(context, provider);
		}

		// Each service is built before the readiness check, so constructor side effects have
		// already run even when null is returned, such as BocPayService, CcbPayService and
		// CmbPayService setting the activity's content view.
		if( payService == null ){
			return null;
		} else {
			if ( payService.isEnvReady() ) {
				return payService;
			} else {
				return null;
			}

		}
	}
}
