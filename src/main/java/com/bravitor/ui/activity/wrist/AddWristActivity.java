/*
 * Lets the user give a scanned wrist device a remark and register it with the server for a lock.
 * The screen then shows a success or failure panel. The lock and wrist arrive as serializable
 * intent extras and are saved and restored under the same keys. Pressing add writes the remark, a
 * uid and a wrist_id of -1 into the wrist. uploadWrist then builds JSON from the lock and wrist
 * and posts it with the session token. The form, success and failure panels share one layout, and
 * showInputView and showResult leave exactly one of them visible.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加手环
 */

public class AddWristActivity extends BaseActivity implements View.OnClickListener {

	private TextView deviceIdText;
	private EditText remarkEdit;

	private View formView;
	private View successView;
	private View failureView;
	private Button addButton;
	private Button nextButton;
	private Button skipButton;
	private Button retryButton;
	private Button cancelButton;

	/**
	 * Supplies the sn and, through its user's level, the uid sent to the server; read from extras
	 * in initView and again on restore.
	 */
	Lock lock;
	/**
	 * The wrist picked in the list screen; its device_id is displayed, its fields are overwritten
	 * before upload, and it is forwarded on success.
	 */
	Wrist wrist;

	@Override
	public boolean hasTitleBar() {
		return true;
	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.add_wrist_activity, null);
	}

	@Override
	public void initView(View savedInstanceState) {

		// Without extras, lock and wrist stay null, so the add button only logs an error and
		// uploadWrist sends nothing.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			lock = (Lock) extra.getSerializable("EXTRA_LOCK");
			wrist = (Wrist) extra.getSerializable("EXTRA_WRIST");
		}

		TitleBar titleBar = initTitleBar();
		titleBar.setTitle(R.string.add_wrist_title_add);
		titleBar.setStyle(1);

		// Both groups of views must be looked up before showInputView, which sets the visibility
		// of all three panels.
		initInputViews();
		initResultViews();

		showInputView();
	}

	private void initInputViews() {
		formView = findViewById(R.id.add_wrist_form);

		remarkEdit = (EditText) findViewById(R.id.wrist_remark_edit);

		deviceIdText = (TextView) findViewById(R.id.wrist_deviceid_text);
		if (wrist != null) {
			deviceIdText.setText(wrist.getDevice_id());
		}

		addButton = (Button) findViewById(R.id.add_wrist_button);
		addButton.setOnClickListener(this);
	}

	private void initResultViews() {
		successView = findViewById(R.id.add_success_layout);
		nextButton = (Button) findViewById(R.id.add_success_next_button);
		skipButton = (Button) findViewById(R.id.add_success_skip_button);
		nextButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		failureView = findViewById(R.id.add_failure_layout);
		retryButton = (Button) findViewById(R.id.add_failure_retry_button);
		cancelButton = (Button) findViewById(R.id.add_failure_cancel_button);
		retryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the extra keys so onRestoreInstanceState reads them back the same way
		// initView reads the intent.
		outState.putSerializable("EXTRA_LOCK", lock);
		outState.putSerializable("EXTRA_WRIST", wrist);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
			wrist = (Wrist) savedInstanceState.getSerializable("EXTRA_WRIST");
		}
	}

	private void showInputView() {
		formView.setVisibility(View.VISIBLE);
		successView.setVisibility(View.GONE);
		failureView.setVisibility(View.GONE);
	}

	/**
	 * For example, showResult(false) hides the form and the success panel, leaving only
	 * failureView visible.
	 */
	void showResult(boolean success) {
		formView.setVisibility(View.GONE);
		if (success) {
			successView.setVisibility(View.VISIBLE);
			failureView.setVisibility(View.GONE);
		} else {
			successView.setVisibility(View.GONE);
			failureView.setVisibility(View.VISIBLE);
		}
	}

	private void uploadWrist() {
		if (wrist == null) {
			Logger2.error("When adding a bracelet to the server, the bracelet is null");
			return;
		}

		// The progress indicator is shown before the asynchronous post; AddWristCallback handles
		// the reply.
		showDefaultProgress();

		String json = buildWristJson(wrist);
		HttpClient.post("/app/lock/wrist/add", UserSession.getToken(), json, new AddWristCallback(this, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_wrist_button: {
				// The remark is trimmed, so one made only of spaces counts as empty and is
				// rejected with a toast.
				String remark = remarkEdit.getText().toString().trim();
				if (TextUtils.isEmpty(remark)) {
					showToastById(R.string.add_wrist_it_is_not_allowed_to_be_empty);
				} else {
					if (lock == null) {
						Logger2.error("Extra_lock = null when you click Add a bracelet");
						return;
					}

					User loginUser = lock.getUser();
					String uid;
					// Users below level 2 register under the lock's uid, and others under their
					// own; for example, level 1 uses lock.getUid().
					if (loginUser.getLevel() < 2) {
						uid = lock.getUid();
					} else {
						uid = loginUser.getUid();
					}
					wrist.setRemark(remark);
					wrist.setUid(uid);
					// A wrist_id of -1 goes out with the new wrist; the manager list shows a
					// different status for wrists whose wrist_id is -1.
					wrist.setWrist_id(-1);
					uploadWrist();
				}
			}
			break;
			case R.id.add_success_skip_button:
				finish();
				break;
			case R.id.add_success_next_button:
				// 添加成功，添加手环的权限
				Bundle bundle = new Bundle();
				bundle.putSerializable("EXTRA_LOCK", lock);
				bundle.putSerializable("EXTRA_WRIST", wrist);
				// The lock and wrist go to the permission screen, and this screen finishes so that
				// back does not return to the result panel.
				openActivity(WristSetPermissionAfterAddActivity.class, bundle);
				finish();
				break;
			case R.id.add_failure_retry_button:
				// Retry posts the same wrist again, keeping the remark and uid set on the first
				// attempt.
				uploadWrist();
				break;
			case R.id.add_failure_cancel_button:
				finish();
				break;
		}
	}

	/**
	 * 包装成向服务器请求的json.
	 */
	private String buildWristJson(Wrist wrist) {
		// Recomputes the uid with the same level rule as onClick, so the JSON and the wrist object
		// agree.
		User loginUser = lock.getUser();
		String uid;
		if (loginUser.getLevel() < 2) {
			uid = lock.getUid();
		} else {
			uid = loginUser.getUid();
		}

		JSONObject jsonObject = new JSONObject();
		String json = "";
		// The body carries sn, uid, wrist_id, remark and device_id. A JSONException is only
		// printed, so the caller still gets a string back.
		try {
			jsonObject.put("sn", lock.getSn());
			jsonObject.put("uid", uid);
			jsonObject.put("wrist_id", wrist.getWrist_id());
			jsonObject.put("remark", wrist.getRemark());
			jsonObject.put("device_id", wrist.getDevice_id());
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
