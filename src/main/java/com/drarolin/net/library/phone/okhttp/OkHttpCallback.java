package com.drarolin.net.library.phone.okhttp;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Outcome of an OkHttpUtils request, on the main thread: the answer as JSON, or the failure
 * (no connection, an HTTP error status or an answer that is not JSON).
 */
public abstract class OkHttpCallback {
    public abstract void onFailure(IOException e);

    public abstract void onSuccess(JSONObject response);
}
