/*
 * Callback with no arguments, called to set up GPS progress listening.
 */
package com.solbetro.cherywatch.interfaces;

public interface OnGpsProgressListener {
    void setGpsProgressListener();
}
