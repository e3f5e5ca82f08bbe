package com.fenradex.jinrizuji.framework.net;

/**
 * The tag is the one set on the request, passed back unchanged.
 */
public interface SuccessListener<T> {
    /**
     * Called when a response is received.
     *
     */
    public void onSuccessResponse(T response, Object tag);
}
