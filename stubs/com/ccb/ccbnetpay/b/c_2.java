// Stand-in for the construction bank pay SDK's listener (com.ccb.ccbnetpay.b.c_2), a billing SDK
// no registry serves. The SDK calls it when it cannot hand the order to the bank app.
package com.ccb.ccbnetpay.b;

public interface c_2 {
    void a(int code, String msg);
}
