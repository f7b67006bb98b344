/*
 * Clickable span on the register screen that opens AgreementActivity with type 1, which
 * AgreementLoadTask maps to the user agreement. The link text is drawn blue and underlined.
 */
package com.bravitor.c01.ui.activity.login;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bravitor.c01.R;

class UserAgreementSpan extends ClickableSpan {
    final RegisterActivity activity;

    UserAgreementSpan(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        activity.openActivity(AgreementActivity.class, bundle);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base styling is applied first, then the color and underline are set over it.
        super.updateDrawState(ds);
        ds.setColor(activity.getResources().getColor(R.color.blue));
        ds.setUnderlineText(true);
    }
}
