/*
 * Has exactly BaseJsonTask's behaviour, under a separate type for the sign flow.
 */
package com.garlevel.securepay.token.task;

import android.content.Context;

/**
 * The sign flow's token query; its reply is stored like the pay query's.
 */
public class BaseSignTask extends BaseJsonTask {
    public BaseSignTask(Context context, String api) {
        super(context, api);
    }
}
