/*
 * Carries one payment result: the SDK's raw code and a status text. Both are "" when built with
 * the no-argument constructor, and every instance reports event id 19.
 */
package com.brabevio.unionpay;

import com.brabevio.abc.core.event.Event;

/** The UnionPay SDK's answer to one payment: its pay_result code and a status text. */
public class UnionPayEvent extends Event {
    private String code = "";
    private String statusInfo = "";

    public UnionPayEvent() {
    }

    public UnionPayEvent(String code, String statusInfo) {
        this.code = code;
        this.statusInfo = statusInfo;
    }

    @Override
    public int getEventId() {
        return 19;
    }

    public String getCode() {
        return code;
    }

    public String getStatusInfo() {
        return statusInfo;
    }
}
