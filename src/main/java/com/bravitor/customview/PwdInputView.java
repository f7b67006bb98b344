package com.bravitor.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit field of the super-password screen. Long presses are blocked, so the code can be
 * neither copied nor pasted; shadowPasswords masks the digits.
 */
public class PwdInputView extends EditText {
    private boolean shadowPasswords;

    public PwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        setOnLongClickListener(new PwdLongClickBlocker(this));
        setShadowPasswords(true);
    }

    public boolean isShadowPasswords() {
        return shadowPasswords;
    }

    public void setShadowPasswords(boolean shadowPasswords) {
        this.shadowPasswords = shadowPasswords;
        setTransformationMethod(shadowPasswords ? PasswordTransformationMethod.getInstance() : null);
        setSelection(length());
    }
}
