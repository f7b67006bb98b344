/*
 * Runnable DownloadTask posts from its finally block; it calls the task callback's onStart.
 */
package com.bravitor.c01.net;

class FinishNotifier implements Runnable {
    final DownloadTask task;

    FinishNotifier(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onStart();
    }
}
