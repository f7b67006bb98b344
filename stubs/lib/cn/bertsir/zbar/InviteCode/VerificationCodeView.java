/*
 * One numeric EditText capped at four characters serves as the whole code field, and attrs go only
 * to LinearLayout. The listener hears deleteContent when an edit removes characters and
 * inputComplete when the text reaches four.
 */
package cn.bertsir.zbar.InviteCode;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the zbar fork's code input (cn.bertsir.zbar.InviteCode.VerificationCodeView, not
 * served by any registry): a field for a code of
 * getEtNumber() digits that reports each deletion and the entry of the last digit.
 */
public class VerificationCodeView extends LinearLayout {

    private static final int ET_NUMBER = 4;
    private final EditText mInput;
    private InputCompleteListener mListener;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInput = new EditText(context);
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ET_NUMBER)});
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener == null) {
                    return;
                }
                if (before > count) {
                    mListener.deleteContent();
                } else if (s.length() == ET_NUMBER) {
                    mListener.inputComplete();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public String getInputContent() {
        return mInput.getText().toString();
    }

    public int getEtNumber() {
        return ET_NUMBER;
    }
}
