/*
 * Runnable for a ModelRequestTask: when HttpClient.isNetworkConnected() is true it shows a long
 * toast with the handle_ing string from the application context, then calls the callback's onStart
 * if a callback exists.
 */
package com.bravitor.c01.net;

import android.content.Context;
import android.widget.Toast;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;

class ModelFinishDeliverer implements Runnable {
    final ModelRequestTask task;

    ModelFinishDeliverer(ModelRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (HttpClient.isNetworkConnected()) {
            Context context = BaseApplication.getApplication();
            Toast.makeText(context, context.getString(R.string.handle_ing), Toast.LENGTH_LONG).show();
        }

        if (task.callback != null) {
            task.callback.onStart();
        }
    }
}
