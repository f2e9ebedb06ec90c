/*
 * Carries the success flag, the SDK's memo and the order string of one pay call to EventBus
 * listeners.
 */
package com.brabevio.alipay;

import com.brabevio.abc.core.event.Event;

/** The Alipay SDK's answer to one payment, posted by {@link AlipayHelper}. */
public class AlipayResultEvent extends Event {
    private boolean success;
    private String message = "";
    private String orderInfo = "";

    /**
     * Leaves success false and both strings empty.
     */
    public AlipayResultEvent() {
    }

    public AlipayResultEvent(boolean success, String message, String orderInfo) {
        this.success = success;
        this.message = message;
        this.orderInfo = orderInfo;
    }

    @Override
    public int getEventId() {
        // A fixed id; listeners for this event register under the same number.
        return 17;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
