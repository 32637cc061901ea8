/*
 * Callback pair: onError receives an int code, onComplete the typed response.
 */
package com.jalribex.limicampus.http;

public interface HttpDataCallBack<T> {
    void onError(int errorCode);

    void onComplete(T content);
}
