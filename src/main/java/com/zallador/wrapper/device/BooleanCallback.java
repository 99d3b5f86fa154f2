/*
 * Delivers a yes-or-no result, or the exception that prevented one.
 */
package com.zallador.wrapper.device;

public interface BooleanCallback {

    void onResult(boolean result);

    void onError(Exception e);
}
