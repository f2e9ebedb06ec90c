/*
 * Reports how a share ended under event id 1124. ShareManager's share listener sets code 0 with an
 * empty message on success, 1 with the error text on error, and 2 with "cancel" on cancel.
 */
package com.brabevio.share_login;

import com.brabevio.abc.core.event.Event;

public class ShareResultEvent extends Event {
    @Override
    public int getEventId() {
        return 1124;
    }
    private String message;
    private int code;
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
