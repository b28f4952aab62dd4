/*
 * Receives the raw bytes passed to IDataManager.notifyData.
 */
package com.solbetro.cherywatch.manager;

public interface IDataChangeListener {
    void onDataChange(byte[] data);
}
