/*
 * Runnable for a ModelRequestTask that passes the stored ApiError to the task callback's
 * onFailure, skipping the call when no callback is set.
 */
package com.bravitor.c01.net;

class ModelFailureDeliverer implements Runnable {
    final ModelRequestTask task;
    final ApiError error;

    ModelFailureDeliverer(ModelRequestTask task, ApiError error) {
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
