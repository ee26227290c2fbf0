/*
 * Single-method generic callback that receives one value of type T.
 */
package com.elnolor.network.subscribers;

/**
 * onNext回调
 */

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
