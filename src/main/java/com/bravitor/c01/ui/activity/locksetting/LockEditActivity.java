/*
 * Lets the user rename a lock by editing its remark. The lock arrives as a serialized extra and
 * its current remark fills the input. Submitting validates the text, then posts the lock's sn, the
 * user id and the new remark to the server. The lock is also written to the saved instance state
 * so it survives recreation.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.net.HttpHelper;
import com.bravitor.c01.setting.AppSettings;
import com.bravitor.c01.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LockEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText remarkInput;
    private TitleBar titleBar;
    /**
     * The lock being edited, read from the intent extras in initView or, after recreation, from
     * the saved state under the same key.
     */
    Lock editedLock;
    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_lock_edit,null);
    }

    @Override
    public void initView(View contentView) {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            editedLock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }
        titleBar = getTitleBar();
        titleBar.setTitle(R.string.lock_name_saved);
        remarkInput = (EditText) findViewById(R.id.remark_input);
        if(editedLock!=null) {
            remarkInput.setText(editedLock.getRemark());
            // Places the caret after the existing text. For example, a 6-character remark leaves
            // it at index 6.
            remarkInput.setSelection(remarkInput.getText().length());
        }
        findViewById(R.id.add_submit).setOnClickListener(this);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.add_submit){
            String remark = remarkInput.getText().toString().trim();
            // The checks run in order: connectivity first, then a non-empty trimmed remark, then
            // whether the remark changed. Only a remark that differs from the stored one reaches
            // the upload.
            if(!NetworkUtils.isConnected()) {
                showNetworkError();
                return;
            }
            if(TextUtils.isEmpty(remark)){
                showToast(R.string.remark_not_empty);
                return;
            }
            // The comparison uses the trimmed text. Adding only surrounding spaces to the old
            // remark therefore closes the screen without sending a request.
            if(remark.equals(editedLock.getRemark())) {
                finish();
                return;
            }
            // This must run first because uploadLockInfo reads the remark back from editedLock to
            // build the body.
            editedLock.setRemark(remark);
            uploadLockInfo();


        }
    }


    private void uploadLockInfo() {
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("sn",editedLock.getSn());
            jsonObject.put("uid",AppSettings.getUid());
            jsonObject.put("remark",editedLock.getRemark());

            // If any put throws, data stays empty and the request is still sent with it.
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading();
        HttpHelper.request("/app/locks/info/store",AppSettings.getToken(),data,new LockEditCallback(this,this));
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            editedLock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the lock, including any remark already set in onClick.
        outState.putSerializable("EXTRA_LOCK",editedLock);
    }
}
