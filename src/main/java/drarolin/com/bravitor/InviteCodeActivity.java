/*
 * Collects an invite code typed into a fixed-length code entry view and returns it to the caller
 * as the "invite_code" extra with RESULT_OK, closing as soon as every cell is filled. Leaving by
 * the Up arrow finishes with no result set, which the caller sees as cancelled.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import cn.bertsir.zbar.InviteCode.VerificationCodeView;

/**
 * 输入邀请码
 */
public class InviteCodeActivity extends BaseActivity {

    private VerificationCodeView icv;
    private static final String TAG = "InviteCodeActivity";
    private Toolbar mToolbar;
    private ImageView mo_scanner_back;

    private void initView() {
        icv = (VerificationCodeView) findViewById(R.id.icv);
        icv.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                Log.e(TAG, "inputComplete=" + icv.getInputContent());
                // Only a complete entry is returned; e.g. with six cells a five-character entry
                // leaves the screen open and sets no result.
                if (icv.getInputContent().length() == icv.getEtNumber()) {//已输入全部位数
                    Intent it = new Intent();
                    it.putExtra("invite_code", icv.getInputContent());
                    setResult(RESULT_OK, it);
                    finish();
                }
            }

            @Override
            public void deleteContent() {
                Log.e(TAG, "deleteContent=" + icv.getInputContent());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_invite_code);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setStatusBarColor exists only from API 21, so older releases keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_toolbar_current));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
