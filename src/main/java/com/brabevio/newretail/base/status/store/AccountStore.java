/*
 * Stores the three account strings under fixed keys in one private preferences file, "account":
 * save writes all three in one edit and load reads them into a new Account. Both reach the
 * preferences through AppContext on every call, so that context must be set before either runs.
 */
package com.brabevio.newretail.base.status.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevio.demo.base.components.context.AppContext;

/** Keeps the account in the app's private preferences. */
public class AccountStore {
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static void save(Account account) {
        prefs().edit()
                .putString("userName", account.getUserName())
                .putString("password", account.getPassword())
                .putString("token", account.getToken())
                .apply();
    }

    public static Account load() {
        SharedPreferences prefs = prefs();
        Account account = new Account();
        account.setUserName(prefs.getString("userName", null));
        account.setPassword(prefs.getString("password", null));
        // An unsaved token loads as "", while an unsaved user name or password loads as null.
        account.setToken(prefs.getString("token", ""));
        return account;
    }
}
