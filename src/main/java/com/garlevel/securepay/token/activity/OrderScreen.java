/*
 * Base for the token flow's screens. A subclass names its title and may add lines after
 * super.onCreate. onCreate builds a vertical list headed by the order number and amount read from
 * PayStateStore.
 */
package com.garlevel.securepay.token.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.core.ActivityTracker;
import com.garlevel.securepay.token.model.PayStateStore;

/**
 * A token-flow screen in its plainest form: a title, the order it is for, and the lines the
 * screen adds. It is tracked, so the flow's result closes it.
 */
abstract class OrderScreen extends Activity {
    LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view is built, so the tracker knows the screen as soon as onCreate
        // runs.
        ActivityTracker.getInstance().register(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        setTitle(getScreenTitle());
        // Reads the stored query reply, so PayStateStore should be filled before the screen opens.
        // With no reply, both values print as "".
        addLine("订单号：" + PayStateStore.getNoOrder() + "  金额：" + PayStateStore.getMoneyOrder());
    }

    /**
     * Called from the base onCreate, before any subclass code in onCreate runs.
     */
    abstract String getScreenTitle();

    /**
     * Appends below the earlier lines. content exists only after onCreate, so call this after
     * super.onCreate.
     */
    void addLine(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        content.addView(line);
    }
}
