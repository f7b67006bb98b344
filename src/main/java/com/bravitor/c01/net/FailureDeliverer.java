/*
 * Runnable RequestTask posts to HttpClient.handler; it passes the stored ApiError, which may be
 * null, to onFailure when a callback exists.
 */
package com.bravitor.c01.net;

class FailureDeliverer implements Runnable {
    final RequestTask task;
    final ApiError error;

    FailureDeliverer(RequestTask task, ApiError error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onFailure(error);
        }
    }
}
