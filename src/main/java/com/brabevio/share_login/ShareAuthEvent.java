/*
 * Carries the outcome of a platform authorization to EventBus listeners under id 1123.
 * ShareManager sets code 0 with the user info map on success. It sets 1 with the error text on
 * error, and 2 with "cancel" on cancel. Data is null in both of those cases.
 */
package com.brabevio.share_login;

import com.brabevio.abc.core.event.Event;

import java.util.Map;

public class ShareAuthEvent extends Event {
    @Override
    public int getEventId() {
        return 1123;
    }

    private int code;
    private String message;
    private Map<String, String> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
