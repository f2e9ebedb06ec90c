/*
 * A plain mutable holder of user name, password and token. Every field is null until set, and
 * AppStatusReporter replaces the token in place after a login.
 */
package com.brabevio.newretail.base.status.store;

/** The signed-in account: what logs it in again, and its token. */
public class Account {
    private String userName;
    private String password;
    private String token;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
