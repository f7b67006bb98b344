/*
 * Lets the owner hand a lock over to another account, found by a phone number that is typed in or
 * picked from the contacts. Submitting posts the number as JSON to the uid lookup endpoint, with a
 * callback that receives this activity. transferPermission then posts the transfer for this lock's
 * serial, the current user and the found uid, and TransferPermissionCallback handles the reply.
 * The lock comes from the intent extras and is kept across recreation through the saved state.
 */
package com.bravitor.c01.ui.activity.permission;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ContactUtils;

import drarolin.com.bravitor.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:转让权限
 */
public class TransferPermissionActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    Lock lock;

    //输入手机号码
    private EditText phoneInput;
    //选择手机号码
    private Button pickButton;
    //提交输入的手机号码
    private Button addButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the contact picker started in onClick; any other result, or a
        // cancelled pick, is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Cursor cursor = managedQuery(data.getData(), null, null, null, null);
            if (cursor != null) {
                // Only the first row of the picked contact is read.
                cursor.moveToFirst();
                String phone = ContactUtils.getPhoneNumber(cursor);
                if (TextUtils.isEmpty(phone)) {
                    showToastById(R.string.contact_without_phone);
                    return;
                }
                // All spaces in the stored number are removed before it is shown and later
                // submitted.
                if (phone.contains(" ")) {
                    phone = phone.replace(" ", "");
                }
                phoneInput.setText(phone);
                // Moves the cursor to the end of the filled-in number.
                phoneInput.setSelection(phoneInput.getText().length());
            }
        }
    }

    @Override
    public void initView(View contentView) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            // A missing lock closes the screen, since the transfer path needs its serial.
            if (lock == null) {
                finish();
                return;
            }
        }

        titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.transfer_admin);

        phoneInput = (EditText) findViewById(R.id.input_phone_edit);
        pickButton = (Button) findViewById(R.id.add_by_list);
        addButton = (Button) findViewById(R.id.add_by_manual);

        pickButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_transfer_permission, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_by_list:
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
                break;
            case R.id.add_by_manual:
                submitPhone();
                break;
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        if (saveInstanceState != null) {
            lock = (Lock) saveInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * @param uid
     * @explain 告诉服务器转让权限
     */
    void transferPermission(String uid) {
        // Path order is lock serial, current user id, then the receiving uid; the body is empty.
        String path = "/app/app-user/lock/role/transfer/" + lock.getSn() + "/" + UserSession.getUserId() + "/" + uid;
        HttpClient.post(path, UserSession.getToken(), "", new TransferPermissionCallback(this, this));
    }

    final void showDuplicateUser() {
        // A one-button notice with no listener, telling the user the account already holds a
        // permission.
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.init();
        builder.setMode(1);
        builder.setMessage(R.string.user_already_has_permission);
        builder.setPositiveButton(R.string.i_know, null);
        builder.show();
    }

    private void submitPhone() {
        String phone = phoneInput.getText().toString();
        // An empty field only shows a prompt; no request is sent.
        if (TextUtils.isEmpty(phone)) {
            showToastById(R.string.enter_phone_number);
            return;
        }
        JSONObject json = new JSONObject();
        String content = "";
        try {
            json.put("cellphone", phone);
            content = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDefaultProgress();
        // The lookup reply goes to TransferUidCallback, which receives this activity.
        HttpClient.post("/app/lock/users/assign/uid", UserSession.getToken(), content, new TransferUidCallback(this, this));
    }
}
