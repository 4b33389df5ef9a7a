/*
 * Stand-in for the Tapjoy SDK, which can't be had here: told how the connect call went.
 */
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
