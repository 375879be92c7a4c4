/*
 * Callback that gets a typed response on success, or a bare error signal.
 */
package com.rallenex.common.model;

public interface ApiResponse<T> {

    void onSuccess(T response);

    void onError();
}
