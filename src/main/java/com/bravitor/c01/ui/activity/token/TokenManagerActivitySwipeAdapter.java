/*
 * Lists a lock's temporary passwords in a pull-to-refresh list with swipeable rows. The lock
 * arrives as the EXTRA_LOCK intent extra and is kept across state saves. Each onLoadData call
 * fetches the whole list for that lock and user, and GetTokensCallback puts the result into
 * TokenAdapter. A row tap opens TokenContentActivity for that row's token, and the delete label
 * shows a confirmation dialog. The title-bar button leads to AddTokenActivity through
 * AddTokenClickListener.
 */
package com.bravitor.c01.ui.activity.token;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravitor.c01.adapter.ListDataAdapter;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.AddTokenEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Token;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseSwipeAdapterPullRefreshListViewActivity;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import org.greenrobot.eventbus.Subscribe;

public class TokenManagerActivitySwipeAdapter extends BaseSwipeAdapterPullRefreshListViewActivity {

    /**
     * Package-private so AddTokenClickListener can forward it; null when neither the intent nor
     * saved state supplied one, and then loads send no request.
     */
    Lock lock;
    private TitleBar titleBar;

    /**
     * Runs when an AddTokenEvent is delivered, such as the one AddTokenCallback posts after a
     * successful add, and reloads the list so the new token appears.
     */
    @Subscribe
    public void onEventAddToken(AddTokenEvent event) {
        startRefresh();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Uses the same key as the intent extra, so a recreated activity gets back the lock
            // written in onSaveInstanceState.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void initContent(View contentView) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
        }
        this.titleBar = this.initTitleBar();
        this.titleBar.setTitle(R.string.token);
        this.titleBar.setStyle(1);
        this.titleBar.setRightType(2);
        this.titleBar.setRightOnClickListener(new AddTokenClickListener(this));
        // PULL_FROM_START allows refreshing only by pulling at the top of the list; there is no
        // pull-up paging.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter must exist before startRefresh, because GetTokensCallback writes the results
        // into it.
        this.adapter = new TokenAdapter();
        this.listView.setAdapter(this.adapter);
        startRefresh();
    }

    @Override
    protected void onLoadData(boolean isFirstPage) {
        loadTemporaryPasswords();
    }

    /**
     * Builds GET /app/lock/temporary/password/{sn}/{uid} with the session token. For example, a
     * lock whose user level is 1 queries with the lock's uid, while a level of 2 or more queries
     * with the session's user id.
     */
    private void loadTemporaryPasswords() {
        // Without a lock no request is made, so GetTokensCallback is never created for this load.
        if (lock == null) {
            Logger2.error("Extra_lock is null when getting the temporary password list");
            return;
        }

        // Users below level 2 query with the lock's uid, others with their own
        String uid;
        if (lock.getUser().getLevel() < 2) {
            uid = lock.getUid();
        } else {
            uid = UserSession.getUserId();
        }
        HttpClient.get("/app/lock/temporary/password/" + lock.getSn() + "/" + uid, UserSession.getToken(),
                new GetTokensCallback(this, this));
    }

    private void showDeleteDialog() {
        // Avoids showing a dialog on an activity whose window is being torn down.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_dialog_title);
            builder.setMessage(R.string.delete_dialog_message);
            builder.setPositiveButton(R.string.ok, new EmptyDialogListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Binds Token items to swipe rows and acts as the click listener for both the row tap area and
     * the delete label.
     */
    private class TokenAdapter extends ListDataAdapter implements View.OnClickListener {

        @Override
        public View generateView(int position, ViewGroup parent) {

            View view = View.inflate(TokenManagerActivitySwipeAdapter.this, R.layout.token_item_layout, null);

            // This id must be the one getSwipeLayoutResourceId returns; it is the same for every position.
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            // Tapping an open row closes it, and right swipe is turned off for every row.
            swipeLayout.setClickToClose(true);
            swipeLayout.setRightSwipeEnabled(false);

            return view;
        }

        @Override
        public void fillValues(int position, View view) {

            View viewClick = view.findViewById(R.id.first_view);
            ImageView imgType = (ImageView) view.findViewById(R.id.img_type);
            TextView tvType = (TextView) view.findViewById(R.id.tv_type);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

            TextView viewDelete = (TextView) view.findViewById(R.id.tv_delete);

            // Listeners and tags are set on every fill because row views are reused.
            viewClick.setOnClickListener(this);
            viewDelete.setOnClickListener(this);

            // Items come back untyped from ListDataAdapter and are cast to Token; a null item
            // leaves the texts, tags and icon as they were.
            Token token = (Token) getItem(position);
            if (token != null) {

                viewClick.setTag(token);
                viewDelete.setTag(token);

                // Every row gets the same token title; only the type label, icon and creation time
                // differ per token.
                tvName.setText(R.string.token);
                tvTime.setText(token.getCreated_at());

                int type = token.getType();
                String sType = "";
                Resources resources = getResources();
                // Types 48 to 52 get the blue icon and 53 to 57 the pass icon, each with its own
                // label. For example, type 53 shows temporary_53 beside temporary_pass. Any other
                // value shows an empty type label and sets no icon.
                switch (type) {
                    case 50:
                        sType = resources.getString(R.string.temporary_50);
                        imgType.setBackgroundResource(R.drawable.temporary_blue);
                        break;
                    case 48:
                        sType = resources.getString(R.string.temporary_48);
                        imgType.setBackgroundResource(R.drawable.temporary_blue);
                        break;
                    case 49:
                        sType = resources.getString(R.string.temporary_49);
                        imgType.setBackgroundResource(R.drawable.temporary_blue);
                        break;
                    case 51:
                        sType = resources.getString(R.string.temporary_51);
                        imgType.setBackgroundResource(R.drawable.temporary_blue);
                        break;
                    case 52:
                        sType = resources.getString(R.string.temporary_52);
                        imgType.setBackgroundResource(R.drawable.temporary_blue);
                        break;
                    case 53:
                        sType = resources.getString(R.string.temporary_53);
                        imgType.setBackgroundResource(R.drawable.temporary_pass);
                        break;
                    case 54:
                        sType = resources.getString(R.string.temporary_54);
                        imgType.setBackgroundResource(R.drawable.temporary_pass);
                        break;
                    case 55:
                        sType = resources.getString(R.string.temporary_55);
                        imgType.setBackgroundResource(R.drawable.temporary_pass);
                        break;
                    case 56:
                        sType = resources.getString(R.string.temporary_56);
                        imgType.setBackgroundResource(R.drawable.temporary_pass);
                        break;
                    case 57:
                        sType = resources.getString(R.string.temporary_57);
                        imgType.setBackgroundResource(R.drawable.temporary_pass);
                        break;
                    default:
                        break;
                }

                tvType.setText(sType);
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.sl_outer;
        }

        @Override
        public void onClick(View v) {
            // This is the Token set in fillValues, or null if the row was bound without an item.
            Token token = (Token) v.getTag();

            // Dispatch is by view id; first_view and tv_delete are the two views wired to this
            // listener in fillValues.
            switch (v.getId()) {

                case R.id.first_view:
                    if (token == null) {
                        Logger2.error("Temporary password list is null when temporary password is selected");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TOKEN", token);
                    // The tapped Token travels as EXTRA_TOKEN, the same key AddTokenCallback uses
                    // when it opens TokenContentActivity.
                    openActivity(TokenContentActivity.class, bundle);
                    break;
                case R.id.tv_delete:
                    // Unlike the first_view branch, a null tag does not stop this branch.
                    showDeleteDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
