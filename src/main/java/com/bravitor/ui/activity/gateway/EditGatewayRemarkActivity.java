/*
 * Lets the user rename a gateway. The gateway arrives as a serialized intent extra, and its
 * current name fills the text field. On submit, the trimmed text is checked: empty input shows a
 * toast, and an unchanged name just closes the screen. Only a changed name reaches submitRemark,
 * which checks connectivity, builds a one-field JSON body, shows a loading indicator and posts to
 * the gateway's edit-name endpoint with EditRemarkCallback.
 */
package com.bravitor.ui.activity.gateway;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGatewayRemarkActivity extends BaseActivity implements View.OnClickListener {
    private EditText remarkEdit;
    Gateway gateway;


    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_edit_gateway_remark, null);
    }

    @Override
    public void initView(View view) {

        // The extra may be absent; the field then starts empty because the prefill below is
        // skipped.
        gateway = (Gateway) getIntent().getSerializableExtra("EXTRA_GATEWAY");

        initTitleBar().setTitle(R.string.modify_remark);

        remarkEdit = (EditText) findViewById(R.id.new_remark_edit);

        if (gateway != null) {
            remarkEdit.setText(gateway.getGateway_name());
        }

        findViewById(R.id.btn_submit).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Trimming means a name of only spaces counts as empty, and leading or trailing
                // spaces never reach the server.
                String remark = remarkEdit.getText().toString().trim();

                if (TextUtils.isEmpty(remark)) {
                    showToast(R.string.gateway_remark_cant_null);
                    return;
                }
                // For example, a prefilled "Home" submitted as " Home " trims to "Home", matches
                // the stored name, and the screen closes with no request.
                if (remark.equals(gateway.getGateway_name())) {
                    finish();
                    return;
                }
                submitRemark(remark);
                break;
            default:
                break;
        }
    }


    private void submitRemark(final String remark) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkUnavailable();
            return;
        }
        String data = buildRemarkJson(remark);
        // With serial "GW01" the path is "/app/gateway/edit/name/GW01".
        String url = "/app/gateway/edit/name/" + gateway.getSn();
        showLoading();
        HttpClient.post(url, UserSession.getToken(), data, new EditRemarkCallback(this, this, remark));
    }


    /**
     * Produces {"gateway_name": remark}. If put throws, the JSONException is printed and the empty
     * starting string is returned as the body.
     */
    private String buildRemarkJson(String remark) {
        String content = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("gateway_name", remark);
            content = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }

}
