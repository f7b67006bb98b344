/*
 * Applies the language picked in the adapter. It sets the language locally through
 * LanguageManager, asks the activity to report it to the server, posts a PermissionChangeEvent so
 * subscribers refresh, then closes the screen.
 */
package com.bravitor.c01.ui.activity.account;

import android.view.View;

import com.bravitor.c01.event.PermissionChangeEvent;
import com.bravitor.c01.util.LanguageManager;

import org.greenrobot.eventbus.EventBus;

class SaveLanguageClickListener implements View.OnClickListener {

    final SetLanguageActivity activity;

    SaveLanguageClickListener(SetLanguageActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        String lan = activity.adapter.getSelectedLanguage();

        LanguageManager.getInstance().setLanguage(lan);
        activity.updateLanguageToCloud();
        // 刷新
        EventBus.getDefault().post(new PermissionChangeEvent());
        activity.finish();
    }
}
