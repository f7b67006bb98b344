/*
 * Counts down on a button. Each tick shows the whole seconds left plus a suffix string and
 * disables the button. On finish it restores the send-again text in yellow and makes the button
 * clickable again. The caller passes the total and the interval in milliseconds and then calls
 * start.
 */
package drarolin.com.bravitor;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import androidx.core.content.ContextCompat;

public class CountTimer extends CountDownTimer {
    private Button getAuthCode;
    private Context context;
    public CountTimer(long millisInFuture, long countDownInterval, Context context, Button getAuthCode) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.getAuthCode = getAuthCode;
    }

    @Override
    public void onFinish() {
        getAuthCode.setTextSize(16);
        getAuthCode.setText(context.getResources().getString(R.string.send_again));
        getAuthCode.setTextColor( ContextCompat.getColor(context,R.color.color_yellow)); //设置按钮字体颜色
        getAuthCode.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down; for example, 59,500 ms left shows 59.
        getAuthCode.setText(millisUntilFinished / 1000 + context.getResources().getString(R.string.send_again_s));
        getAuthCode.setClickable(false);
        getAuthCode.setTextColor(ContextCompat.getColor(context,android.R.color.black)); //设置按钮字体颜色
        getAuthCode.setTextSize(16);
    }
}
