/*
 * Posts a CodeHolder carrying 0 on the default EventBus for each click, leaving the reaction to
 * whichever subscriber handles CodeHolder.
 */
package com.bravitor.c01.scan;

import android.view.View;

import com.bravitor.c01.event.CodeHolder;

import org.greenrobot.eventbus.EventBus;

class FirstButtonClickListener implements View.OnClickListener {
    final ButtonFragment owner;

    FirstButtonClickListener(ButtonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new CodeHolder(0));
    }
}
