package com.zalrelor.youlansdk.listeners;

/**
 * Receives the outcome of an asynchronous call on the thread that started it.
 */
public interface ActionCallback<T> {

    void action(T result, int resultCode, Exception err);
}
