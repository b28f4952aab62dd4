/*
 * Delivers a successful response's data together with its message.
 */
package com.solbetro.cherywatch.http;

public interface SubscriberOnNextListener <T>{
    void onNext(T t, String msg);
}
