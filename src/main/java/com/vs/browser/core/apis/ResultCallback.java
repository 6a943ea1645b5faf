/*
 * Receives the value of an asynchronous operation once it is ready.
 */
package com.vs.browser.core.apis;

/**
 * 异步结果回调
 */
public interface ResultCallback<T> {

    public void onResult(T result);
}
