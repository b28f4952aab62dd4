/*
 * Separates failures that have a code and message from those carrying a Throwable.
 */
package com.solbetro.cherywatch.http;

public interface OnHttpErrorListener {
    void onServerError(int code, String msg);
    void onConnectError(Throwable exception);
}
