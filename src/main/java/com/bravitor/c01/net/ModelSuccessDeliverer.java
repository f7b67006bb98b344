/*
 * Runnable for a ModelRequestTask that hands already parsed data to the task callback's onSuccess,
 * with no null check on the callback.
 */
package com.bravitor.c01.net;

class ModelSuccessDeliverer implements Runnable {
    final ModelRequestTask task;
    final Object data;

    ModelSuccessDeliverer(ModelRequestTask task, Object data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run() {
        task.callback.onSuccess(data);
    }
}
