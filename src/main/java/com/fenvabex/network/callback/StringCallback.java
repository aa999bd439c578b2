package com.fenvabex.network.callback;

/**
 * Told, on the main thread, how an HTTP request ended: the response body, or the failure.
 */
public abstract class StringCallback {

    /**
     * e is the IOException from the request, for example "HTTP 500" for a status outside 2xx.
     */
    public abstract void onFailure(Throwable e);

    public abstract void onSuccess(String data);
}
