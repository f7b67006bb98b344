/*
 * Runnable DownloadTask posts only when its callback is non-null; it reports failure through
 * onFailure with a new ApiError whose code is 0.
 */
package com.bravitor.c01.net;

class FailureNotifier implements Runnable {
    final DownloadTask task;

    FailureNotifier(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ApiError error = new ApiError();
        error.setCode(0);
        task.callback.onFailure(error);
    }
}
