/*
 * Returns the chosen country to the caller: on click it puts selectedCountry into the launching
 * intent as "areacode", sets result code 100 and finishes SelectAreaActivity.
 */
package com.bravitor.c01.ui.activity.account;

import android.content.Intent;
import android.view.View;

class AreaConfirmClickListener implements View.OnClickListener {

    final SelectAreaActivity activity;

    AreaConfirmClickListener(SelectAreaActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        Intent intent = activity.getIntent();
        intent.putExtra("areacode", activity.selectedCountry);
        activity.setResult(100, intent);
        activity.finish();
    }
}
