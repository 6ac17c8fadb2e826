package com.philips.bluray.media.support.player;

/**
 * Told the outcome of a firmware action; onSuccess gets the action's result, if any.
 */
public interface NativeHandlerCallback {

    void onSuccess(Object result);

    void onFailure();
}
