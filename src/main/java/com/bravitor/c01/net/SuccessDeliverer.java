/*
 * Runnable RequestTask posts on code 1; it hands the parsed data to onSuccess, and skips the call
 * when no callback is set.
 */
package com.bravitor.c01.net;

class SuccessDeliverer implements Runnable {
    final RequestTask task;
    final Object data;

    SuccessDeliverer(RequestTask task, Object data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSuccess(data);
        }
    }
}
