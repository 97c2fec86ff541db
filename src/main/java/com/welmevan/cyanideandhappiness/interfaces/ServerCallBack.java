/*
 * Result hooks for server calls: onSucess with the result, onFail with the exception.
 */
package com.welmevan.cyanideandhappiness.interfaces;

public interface ServerCallBack {
    void onSucess(Object o);

    void onFail(Object o);
}
