/*
 * Differs from its parent only in the title bar text and the package of the bank app; every pay
 * type is handled by the parent.
 */
package com.garlevel.mobilebank.pay;

import android.content.Context;

/**
 * Bank payment view with the same flow as IcbcPayService, for its own bank and bank app.
 */
public class PsbcPayService extends IcbcPayService {
	public PsbcPayService(Context ctx, String bankcode) {
		super(ctx, bankcode, "中国邮政储蓄银行", "com.yitong.mbank.psbc");
	}
}
