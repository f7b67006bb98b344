/*
 * Screen for creating a temporary password for a lock: the user picks a password type from a
 * dialog and confirms, and the token is posted to the server. The lock comes from the EXTRA_LOCK
 * intent extra and is kept across saved state. submitToken checks the network and the type, then
 * builds a Token. postToken serializes it through buildTokenJson and sends it with the session
 * token, and AddTokenCallback handles the reply.
 */
package com.bravitor.c01.ui.activity.token;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Token;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTokenActivity extends BaseActivity implements View.OnClickListener{
    public static final byte[] DIGITS = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39};

    String[] typeNames;
    /**
     * Index into typeNames; -1 means nothing has been chosen yet, and submitToken refuses any
     * negative value.
     */
    int type = -1;

    TextView typeView;
    private Button confirmButton;

    // the lock which enters this activity.
    private Lock lock;

    /**
     * submit token info.
     */
    private void submitToken() {
        // The network is checked before the type, so an offline user sees the no-network notice
        // first.
        if(!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }

        // password type must be assigned.
        if(type < 0 ) {
            showToastById(R.string.token_type_cannot_be_null);
            return;
        }

        Token token = new Token();
        token.setType(type);
        // With no lock the sn stays unset, and postToken will then log an error and return without
        // sending anything.
        if(lock != null) {
            token.setSn(lock.getSn());
        }
        // The remark is always empty from this screen, and buildTokenJson sends it as the remark
        // field.
        token.setRemark("");

        postToken(token);
    }

    /**
     * show type selector.
     */
    private void showTypePicker() {
        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_token_type);
        builder.setItems(typeNames, new TypeSelectListener(this));

        AlertDialog dialog = builder.show();
        // The title color is set through reflection on AlertDialog's private mAlert field and its
        // controller's mTitleView field. If either field is missing, the exception is printed and
        // the dialog keeps its default title color.
        Field mAlert = null;
        try {
            mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            //Set title font color manually here
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextColor(0xFF0076FF);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.fragment_play_keyboard_settings, null);
    }

    @Override
    public void initView(View contentView) {
        // initialize extra info
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Read from the intent extras here; onRestoreInstanceState can later replace it with
            // the saved copy stored under the same key.
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }

        // initialize title bar
        TitleBar titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.title_token_settings);

        typeView = (TextView) findViewById(R.id.txt_type);
        typeView.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

        // obtain type strings
        Resources resources = getResources();
        typeNames = resources.getStringArray(R.array.token_type);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txt_type: {
                showTypePicker();
            }
            break;

            case R.id.confirm_button: {
                submitToken();
            }
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the intent extra, so onRestoreInstanceState reads it back
        // the same way.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * post token info to Server.
     */
    private void postToken(Token token) {
        // The lock is checked before the token. If either is null, nothing is posted and no
        // progress dialog is shown.
        if(lock == null) {
            Logger2.error("Extra_lock is null when creating a temporary password");
            return;
        }

        if(token == null) {
            return;
        }

        // The progress dialog opens before the request goes out, and AddTokenCallback receives
        // both this activity and the token.
        showDefaultProgress();
        String json = buildTokenJson(token);
        String path = "/app/lock/temporary/password";
        HttpClient.post(path, UserSession.getToken(), json, new AddTokenCallback(this, this, token));
    }

    /**
     * build token json object.
     */
    private String buildTokenJson(Token token) {
        String result = "";
        if(lock == null) {
            Logger2.error("When creating a temporary password, null = extra_lock");
            return result;
        }

        // construct json object
        JSONObject jsonObject = new JSONObject();

        User user = lock.getUser();
        String uid;
        // Users below level 2 send the lock's uid, and others send their own. For example, level 1
        // sends lock.getUid() and level 3 sends user.getUid().
        if(user.getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = user.getUid();
        }

        try {
            jsonObject.put("type", token.getType());
            jsonObject.put("sn", lock.getSn());
            jsonObject.put("uid", uid);
            jsonObject.put("remark", token.getRemark());

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
