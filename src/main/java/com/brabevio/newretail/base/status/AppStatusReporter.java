/*
 * Holds app-wide state in volatile statics: the signed-in account, the last update info and a
 * start counter. init restores the account from AccountStore and gives its token to the session,
 * so it should run before login or canAutoLogin is relied on. login sends the saved credentials to
 * the server. On a successful reply with a token, it stores the token, updates the session and
 * posts the login-success event.
 */
package com.brabevio.newretail.base.status;

import android.text.TextUtils;

import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.log.Logger;
import com.brabevio.abc.network.session.SessionManager;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.Request;
import com.brabevio.abc.request.model.RequestWrapper;
import com.brabevio.api.ApiResponse;
import com.brabevio.api.ServerConfig;
import com.brabevio.demo.base.components.context.AppContext;
import com.brabevio.demo.base.utils.Toaster;
import com.brabevio.newretail.base.event.EventCodes;
import com.brabevio.newretail.base.status.store.Account;
import com.brabevio.newretail.base.status.store.AccountStore;
import com.brabevio.update.UpdateInfo;
import com.google.gson.reflect.TypeToken;

/** The app's state: its account and session, its starts, and the last update info. */
public class AppStatusReporter {
    /**
     * Starts as an empty account, so readers before init see null fields rather than a null
     * account.
     */
    private static volatile Account account = new Account();
    private static volatile UpdateInfo updateInfo;
    /**
     * Counts calls to reportAppStart in this process and starts at 0 on each run.
     */
    private static volatile int startCount;

    /** Restores the saved account and its session. */
    public static void init() {
        account = AccountStore.load();
        SessionManager.getInstance().setToken(account.getToken());
    }

    public static SessionManager getSession() {
        return SessionManager.getInstance();
    }

    public static Account getAccount() {
        return account;
    }

    /** A saved account can log in again by itself. */
    public static boolean canAutoLogin() {
        return !TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(account.getPassword());
    }

    public static void reportAppStart() {
        startCount++;
        Logger.d("AppStatus", "app start " + startCount);
    }

    public static int getStartCount() {
        return startCount;
    }

    public static void reportUpdate(UpdateInfo info) {
        updateInfo = info;
    }

    public static UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public static void setUpdateInfo(UpdateInfo info) {
        updateInfo = info;
    }

    /** The update info names a newer version than this app's, with a file to fetch. */
    public static boolean isAvailable() {
        UpdateInfo info = updateInfo;
        if (info == null || TextUtils.isEmpty(info.getFileUrl()) || info.getVersionCode() == null) {
            return false;
        }
        try {
            // Parsed as a double, so "12" and "12.0" compare the same against the installed code.
            // Example: "13" against an installed 12 gives true, and "abc" gives false through the
            // catch.
            return Double.parseDouble(info.getVersionCode())
                    > Toaster.getVersionCode(AppContext.getContext());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Logs the saved account in again through the server's login API; the new token is stored
     * and EVENT_LOGIN_SUCCESS posted. A refused login posts nothing.
     */
    public static void login() {
        // The account is captured now, so the new token is written to this object even if init
        // replaces account before the reply arrives.
        final Account current = account;
        // String.valueOf turns a missing user name or password into the text "null" instead of
        // throwing.
        Request request = new Request(Request.RequestType.REQUEST_TYPE_POST,
                ServerConfig.Environment.getHost(), "/api/login")
                .param("userName", String.valueOf(current.getUserName()))
                .param("password", String.valueOf(current.getPassword()))
                .setResponseType(new TypeToken<ApiResponse<Account>>() {}.getType());
        RequestManager.execute(request, new RequestCallback() {
            @Override
            public void onResult(RequestWrapper wrapper, String rawResponse) {
                // A reply that the parser did not make into an ApiResponse is ignored.
                if (!(wrapper.getResponse() instanceof ApiResponse)) {
                    return;
                }
                ApiResponse<?> response = (ApiResponse<?>) wrapper.getResponse();
                Object data = response.getData();
                // All three must hold: a success code, Account data and a non-empty token.
                // Otherwise the stored token and the session stay as they were.
                if (response.isSuccess() && data instanceof Account
                        && !TextUtils.isEmpty(((Account) data).getToken())) {
                    current.setToken(((Account) data).getToken());
                    AccountStore.save(current);
                    // The session gets the token before the event is posted, so requests made by
                    // event listeners carry it.
                    SessionManager.getInstance().setToken(current.getToken());
                    EventBus.getInstance().onEvent(new Event() {
                        @Override
                        public int getEventId() {
                            return EventCodes.EVENT_LOGIN_SUCCESS;
                        }
                    });
                }
            }
        });
    }
}
