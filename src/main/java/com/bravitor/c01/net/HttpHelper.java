package com.bravitor.c01.net;

/**
 * Posts a JSON body to the lock cloud; the same request as HttpClient.post.
 */
public class HttpHelper {

    public static <T> void request(String uri, String token, String body, ResultCallback<T> callback) {
        HttpClient.post(uri, token, body, callback);
    }
}
