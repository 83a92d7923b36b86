/*
 * Called on NetModel's worker thread; if onSuccess throws, onFailure follows.
 */
package com.ralreza.prototype.network;

public interface NetCallback {

    void onSuccess(int code, String msg, byte[] data, String cacheKey) throws Exception;

    void onFailure(Exception e);
}
