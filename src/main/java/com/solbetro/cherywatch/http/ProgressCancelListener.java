/*
 * Declares one no-argument callback, onCancelProgress, that returns nothing.
 */
package com.solbetro.cherywatch.http;

public interface ProgressCancelListener {
    void onCancelProgress();
}
