/*
 * Shown after a device has been added. It reads a "bind_status" extra, and on complete it
 * rebroadcasts that status as the matching action string and closes. The sure button and the up
 * arrow instead close with RESULT_OK for a caller that started this screen for a result.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class AddDeviceSuccess extends BaseActivity implements View.OnClickListener {
    /**
     * These action strings are compared with the "bind_status" extra and also used as broadcast
     * actions; AddDeviceActivity sends the first one as well.
     */
    public static final String ACTION_ADD_AID_REQ_SUCCESS = "action_add_aid_req_success";
    public static final String ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE = "action_add_aid_req_success_bind_before";
    Button btnComplete;
    LinearLayout btnSure;
    private String bind_status;

    private void initView() {
        btnComplete = (Button) findViewById(R.id.btn_complete);
        btnSure = (LinearLayout) findViewById(R.id.btn_sure);
        btnComplete.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sure) {
            setResult(RESULT_OK);
            finish();
        } else if (view.getId() == R.id.btn_complete) {
            Intent broadcastIntent = null;
            // Calling equals on the constant means a missing extra (null) simply produces no
            // broadcast. A status that matches neither constant also sends nothing, but the screen
            // still closes.
            if (ACTION_ADD_AID_REQ_SUCCESS.equals(bind_status)) {
                broadcastIntent = new Intent(ACTION_ADD_AID_REQ_SUCCESS);
            } else if (ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE.equals(bind_status)) {
                broadcastIntent = new Intent(ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE);
            }
            if (broadcastIntent != null) {
                sendBroadcast(broadcastIntent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_success);
        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        bind_status = intent.getStringExtra("bind_status");
    }
}
