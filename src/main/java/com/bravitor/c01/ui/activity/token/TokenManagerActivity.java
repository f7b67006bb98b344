/*
 * Shows the temporary passwords of one lock in a pull-to-refresh list whose rows can be swiped
 * open. The lock arrives as the EXTRA_LOCK serializable extra and is saved and restored with the
 * instance state. The title bar's right button passes the lock on to AddTokenActivity. Every
 * reload goes through loadTokens, which fetches the list over HTTP and hands it to TokenAdapter; a
 * reload is started by autoRefresh at startup, by a pull, or by a TokenAddedEvent. Tapping a row
 * opens TokenContentActivity with that token, and tapping its delete action shows a confirmation
 * dialog.
 */
package com.bravitor.c01.ui.activity.token;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravitor.c01.R;
import com.bravitor.c01.adapter.BaseItemAdapter;
import com.bravitor.c01.customview.TitleBar;
import com.bravitor.c01.event.TokenAddedEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Token;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.ErrorMessages;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.httpresult.GetTokensResult;
import com.bravitor.c01.session.UserSession;
import com.bravitor.c01.ui.base.BasePullRefreshListViewActivity;
import com.bravitor.c01.util.Logger2;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * 临时密码
 */
public class TokenManagerActivity extends BasePullRefreshListViewActivity {
    /**
     * 电子锁
     */
    private Lock lock;
    private TitleBar titleBar;

    @Override
    public boolean isPullEnabled() {
        return true;
    }

    @Override
    protected void initView(View rootView) {

        Bundle bundle = getIntent().getExtras();
        // With no extras the lock stays null, and loadTokens then logs an error and returns
        // without sending a request.
        if (bundle != null) {
            this.lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }

        titleBar = getTitleBar();
        titleBar.setTitle(R.string.token_manager);
        titleBar.setStyle(1);
        titleBar.setRightType(2);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adapter != null) {
                    // Passing null as the layout to keep open closes every swiped-open row before
                    // another screen is opened.
                    adapter.closeAllExcept((SwipeLayout) null);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", lock);

                openActivity(AddTokenActivity.class, bundle);
            }
        });

        // Only pulling down from the top refreshes; there is no pull-from-end loading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The adapter must exist before autoRefresh, because the success callback writes the
        // fetched tokens into it.
        adapter = new TokenAdapter();
        listView.setAdapter(adapter);

        autoRefresh();
    }

    @Override
    protected void onPullRefresh(boolean down) {

        loadTokens();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lock is kept in the saved state so that it can be read back in
        // onRestoreInstanceState after the activity is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            this.lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    private void showDeleteDialog() {

        // The dialog is not built while the activity is finishing, so it is never shown over a
        // screen that is closing.
        if (!isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_title_delete);
            dialog.setMessage(R.string.dialog_title_content);
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    private void loadTokens() {

        // Without a lock there is no serial number or uid to build the URL, so nothing is fetched.
        if (lock == null) {
            Logger2.e("获取临时密码列表时extra_lock为null");
            return;
        }

        String uid;
        // The uid is chosen by the level of the lock's user. For example, level 0 or 1 uses
        // lock.getUid(), and level 2 or higher uses the logged-in session's uid.
        if (lock.getUser().getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = UserSession.getUid();
        }

        // For example, sn "S1" and uid "U9" give "/lock/temporary/S1/U9", and the session token is
        // sent with the request.
        String url = "/lock/temporary/" + lock.getSn() + "/" + uid;
        HttpClient.get(url, UserSession.getToken(), new HttpCallback<GetTokensResult>(this) {
            @Override
            public void onSuccess(GetTokensResult result) {
                super.onSuccess(result);

                // A null result leaves the list as it was; otherwise the fetched list replaces the
                // adapter's data.
                if (result != null) {
                    ArrayList<Token> tokens = result.getData();
                    adapter.setData(tokens);
                }
            }

            @Override
            public void onFailure(ApiResponse result) {
                super.onFailure(result);

                if (result != null) {
                    // The response code is mapped to a readable message by ErrorMessages before
                    // the toast is shown.
                    TokenManagerActivity.this.showToast(ErrorMessages.getMessage(result.getCode()));
                }
            }

            @Override
            public void onFinish() {
                // This ends the pull-to-refresh indicator that autoRefresh or the user's pull
                // started.
                TokenManagerActivity.this.onRefreshComplete();
            }
        });
    }

    @Subscribe
    public void onEventAddToken(TokenAddedEvent addedEvent) {
        // A token added on another screen is announced with this event, and the list reloads to
        // include it.
        autoRefresh();
    }

    /**
     * BaseItemAdapter is used without a type argument, so getItem returns Object and the items are
     * cast to Token.
     */
    private class TokenAdapter extends BaseItemAdapter implements View.OnClickListener {

        @Override
        public int getSwipeLayoutId(int position) {
            return R.id.item_ll_token;
        }

        @Override
        public View createItemView(int position, ViewGroup parent) {
            View view = View.inflate(getApplicationContext(), R.layout.item_token, null);

            // The swipe layout closes on a tap and cannot be swiped to the right.
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutId(position));
            // 单击后关闭
            swipeLayout.setClickToClose(true);
            // 禁止左滑
            swipeLayout.setRightSwipeEnabled(false);

            return view;
        }

        @Override
        public void bindItemView(int position, View view) {

            View ll_content = view.findViewById(R.id.ll_content);
            ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
            TextView tv_pwd = (TextView) view.findViewById(R.id.tv_pwd);
            TextView tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);

            // Listeners are attached before the null check, so a row with no token still reacts to
            // clicks but has no tag.
            ll_content.setOnClickListener(this);
            tv_delete.setOnClickListener(this);

            Token token = (Token) getItem(position);
            if (token == null) {
                return;
            }

            // The token travels in the view tag to the shared onClick, which works out the row
            // from the clicked view.
            ll_content.setTag(token);
            tv_delete.setTag(token);

            tv_username.setText(token.getRemark());
            tv_pwd.setText(token.getPassword());
            tv_create_time.setText(token.getCreated_at());

            // The type is matched against the character constants '0' to '9'. Any other value
            // falls to default, which leaves the label empty and the icon unchanged.
            int type = token.getType();
            String typeString = "";
            Resources res = TokenManagerActivity.this.getResources();
            switch (type) {
                case '0':
                    // Cases '0' to '4' use the times icon, and cases '5' to '9' use the aging
                    // icon.
                    iv_type.setBackgroundResource(R.mipmap.pwd_times);
                    typeString = res.getString(R.string.token_one_times);
                    break;
                case '1':
                    iv_type.setBackgroundResource(R.mipmap.pwd_times);
                    typeString = res.getString(R.string.token_three_times);
                    break;
                case '2':
                    iv_type.setBackgroundResource(R.mipmap.pwd_times);
                    typeString = res.getString(R.string.token_five_times);
                    break;
                case '3':
                    iv_type.setBackgroundResource(R.mipmap.pwd_times);
                    typeString = res.getString(R.string.token_ten_times);
                    break;
                case '4':
                    iv_type.setBackgroundResource(R.mipmap.pwd_times);
                    typeString = res.getString(R.string.token_twenty_times);
                    break;
                case '5':
                    iv_type.setBackgroundResource(R.mipmap.pwd_aging);
                    typeString = res.getString(R.string.token_ten_min);
                    break;
                case '6':
                    iv_type.setBackgroundResource(R.mipmap.pwd_aging);
                    typeString = res.getString(R.string.token_thirty_min);
                    break;
                case '7':
                    iv_type.setBackgroundResource(R.mipmap.pwd_aging);
                    typeString = res.getString(R.string.token_one_hours);
                    break;
                case '8':
                    iv_type.setBackgroundResource(R.mipmap.pwd_aging);
                    typeString = res.getString(R.string.token_ninety_min);
                    break;
                case '9':
                    iv_type.setBackgroundResource(R.mipmap.pwd_aging);
                    typeString = res.getString(R.string.token_two_hours);
                    break;
                default:
                    break;
            }

            tv_type.setText(typeString);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The tag is null when bindItemView found no token for that row.
            Token token = (Token) view.getTag();

            switch (id) {
                case R.id.ll_content:
                    if (token == null) {
                        Logger2.e("临时密码列表选择临时密码时为null");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TOKEN", token);

                    TokenManagerActivity.this.openActivity(TokenContentActivity.class, bundle);
                    break;
                case R.id.tv_delete:
                    // The delete action calls the dialog without checking the token.
                    TokenManagerActivity.this.showDeleteDialog();
                    break;
            }
        }
    }
}
