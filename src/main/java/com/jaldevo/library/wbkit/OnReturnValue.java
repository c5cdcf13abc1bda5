/*
 * Callback that receives a single value of type T.
 */
package com.jaldevo.library.wbkit;

public interface OnReturnValue<T> {
    public abstract void onValue(T value);
}
