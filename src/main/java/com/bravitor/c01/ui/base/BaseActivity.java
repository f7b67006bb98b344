/*
 * Base screen that builds each activity's layout, either wrapping the subclass view in a shared
 * title-bar layout or using it alone, and offers helpers for toasts, progress and loading dialogs
 * and starting other activities. onCreate sets the order: status bar colour, layout inflation,
 * EventBus registration, adding to the application's activity list, setContentView, then the
 * subclass's initView. The dialog helpers share the progressDialog and loadingDialog fields and do
 * their work on the main thread, reaching it through runOnUiThread when called from another
 * thread. Many public methods near the end only forward to these helpers under other names.
 */
package com.bravitor.c01.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.customview.LoadingDialogFragment;
import com.bravitor.customview.ProgressDialogFragment;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FinishEvent;
import com.bravitor.c01.util.LanguageManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Holds the latest progress dialog. showProgressDialog replaces it, while
     * dismissProgressDialog dismisses it but keeps the reference.
     */
    public ProgressDialogFragment progressDialog = null;
    /**
     * Set by showLoadingDialog and showLoadingDialogWithText. dismissLoadingDialog sets it back to
     * null, so the next text call builds a fresh dialog.
     */
    private LoadingDialogFragment loadingDialog = null;
    /**
     * Set only in onCreate when hasTitleBar() is true and stays null otherwise, which makes
     * initTitleBar return null.
     */
    private TitleBar titleBar;

    /**
     * 创建要显示的内容View
     */
    public abstract View createContentView();

    /**
     * 表示当前Activity是否需要TitleBar
     */
    public abstract boolean hasTitleBar();

    /**
     * 子类在这里对内容区域进行初始化和ClickListener的设置等操作
     *
     * @param contentView 根布局
     */
    public abstract void initView(View contentView);

    /**
     * Used by onCreate when there is no title bar. Each call builds a new view through
     * createContentView.
     */
    private View getContentView() {
        return createContentView();
    }

    public void showToast(final String s) {
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // UI thread as a ToastRunnable. The application context is used, not this activity.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(BaseApplication.getApplication(), s, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new ToastRunnable(BaseActivity.this, s));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity inherits is the one returned by LanguageManager.wrapContext,
        // so resource lookups such as getString go through that wrapped context.
        super.attachBaseContext(LanguageManager.wrapContext(newBase));
    }

    public void dismissLoadingDialog() {

        // Off the main thread the call posts a DismissLoadingRunnable, which calls this same
        // method again on the UI thread, where this first branch runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    // Clearing the reference makes the next showLoadingDialogWithText build a new
                    // dialog instead of updating this one.
                    loadingDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new DismissLoadingRunnable(BaseActivity.this));
        }

    }

    public void dismissProgressDialog() {

        // Same thread hop as the loading dialog, through DismissProgressRunnable. Here the
        // reference is kept after dismissing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new DismissProgressRunnable(BaseActivity.this));
        }

    }

    /**
     * Takes a string resource id. Each call dismisses the previous dialog and replaces the
     * progressDialog reference. Exceptions during show are printed and ignored.
     */
    public void showProgressDialog(int s) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            // The int is a string resource id resolved here. An unknown id throws, and the catch
            // below swallows it, so no dialog appears.
            progressDialog = ProgressDialogFragment.newInstance(getResources().getString(s), false);
            progressDialog.setDialogCancelable(false);
            progressDialog.setTouchOutsideCancelable(false);
            // The same fragment tag is used for the progress dialog and both loading dialogs.
            progressDialog.show(getSupportFragmentManager(), "CommonProgressDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showToastById(int resID) {
        showToast(getString(resID));
    }


    /**
     * 子类根据具体需求重写此方法，设置状态栏背景颜色
     */
    protected int getStatusBarColor() {
        // Read once in onCreate, before the layout is built, and passed to setStatusBar.
        return getResources().getColor(R.color.status_bar_bg);
    }

    /**
     * 子类根据具体需求重写此方法，设置Actionbar背景图片资源id
     */
    protected int getTitleBarBackground() {
        return R.mipmap.lock_manager_bg;
    }

    /**
     * 可重写该方法，用来控制是否显示标题栏下方的阴影
     */
    protected boolean isTitleShadowVisible() {
        return false;
    }

    /**
     * 可重写该方法，用来控制是否显示标题栏下方的黑线
     */
    protected boolean isBottomLineVisible() {
        return true;
    }

    /**
     * Returns null when hasTitleBar() is false or before onCreate has run. Otherwise it installs a
     * new BackClickListener on each call and returns the bar.
     */
    protected TitleBar initTitleBar() {
        if (titleBar == null) {
            return null;
        }
        titleBar.setLeftBackOnClickListener(new BackClickListener(BaseActivity.this));
        return titleBar;
    }

    @Subscribe
    public void onEvent(FinishEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        //设置状态栏背景颜色
        setStatusBar(getStatusBarColor());

        View view;
        // With a title bar, the subclass view goes inside the content_view FrameLayout of the
        // shared layout. Without one, the subclass view is the whole layout.
        if (hasTitleBar()) {
            // 使用带有标题栏的公共布局
            view = View.inflate(this, R.layout.activity_base_title, null);
            FrameLayout contentView = (FrameLayout) view.findViewById(R.id.content_view);
            titleBar = (TitleBar) view.findViewById(R.id.title_bar);
            // createContentView is called once on this path, and its view becomes a child of the
            // wrapper.
            contentView.addView(createContentView());

            View shadow = view.findViewById(R.id.title_shadow);
            if (isTitleShadowVisible()) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            ImageView titleBg = (ImageView) view.findViewById(R.id.title_bg);
            // The title bar background comes from getTitleBarBackground, which subclasses may
            // override.
            titleBg.setBackgroundResource(getTitleBarBackground());
            View line = view.findViewById(R.id.line);
            if (isBottomLineVisible()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        } else {
            view = getContentView();
        }

        // The activity is added to the application's list here and removed again in onDestroy.
        BaseApplication.addActivity(this);
        setContentView(view);
        // titleBar is already set, so subclasses may call initTitleBar or getTitleBar inside
        // initView. In the title-bar case the view passed in is the shared wrapper, not the
        // subclass view.
        initView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 解除事件总线注册
        BaseApplication.removeActivity(this);
    }

    public void openActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent i = new Intent();
        if (bundle != null) {
            i.putExtras(bundle);
        }
        i.setClass(BaseActivity.this, clazz);
        startActivity(i);
    }

    public void showLoadingDialogWithText(int id) {
        if (isFinishing()) {
            return;
        }
        try {
            // While the held dialog still reports a pending show, its title is swapped in place
            // and its subtitle, button and divider are hidden. Otherwise a new non-cancelable
            // dialog is built and shown.
            if (loadingDialog != null && loadingDialog.isShowPending()) {
                loadingDialog.setTitleText(id);
                loadingDialog.setSubtitleVisible(false);
                loadingDialog.setButtonVisible(false);
                loadingDialog.setDividerVisible(false);
            } else {
                loadingDialog = LoadingDialogFragment.newInstance(getResources().getString(id));
                loadingDialog.setDimBackground(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setTouchOutsideCancelable(false);
                loadingDialog.show(getSupportFragmentManager(), "CommonProgressDialogFragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        try {
            // Always builds a new dialog, after dismissing the one the loadingDialog reference held.
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setDimBackground(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setTouchOutsideCancelable(false);
            loadingDialog.show(getSupportFragmentManager(), "CommonProgressDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadFailed() {
        // The progress dialog is dismissed before the failure toast is shown.
        dismissProgressDialog();
        showToastById(R.string.load_failed);
    }

    public void showNoNetwork() {
        showToastById(R.string.network_unavailable);
    }

    public void showDefaultProgress() {
        // The default progress dialog uses the please_wait string.
        showProgressDialog(R.string.please_wait);
    }

    // The names other screens call these helpers by.
    public TitleBar getTitleBar() {
        return initTitleBar();
    }

    public void showLoading() {
        showDefaultProgress();
    }

    public void showDefaultLoading() {
        showDefaultProgress();
    }

    public void showProgressDialog() {
        showDefaultProgress();
    }

    /**
     * This hides the progress dialog, the one that showLoading() with no arguments opens.
     */
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Unlike showLoading() with no arguments, which opens the progress dialog, this overload opens
     * the loading dialog with a text.
     */
    public void showLoading(int id) {
        showLoadingDialogWithText(id);
    }

    public void showLoadingDialog(int id) {
        showLoadingDialogWithText(id);
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void showNetworkError() {
        showNoNetwork();
    }

    public void showNetworkUnavailable() {
        showNoNetwork();
    }

    public void showNoNetworkToast() {
        showNoNetwork();
    }

    public void showMessage(String s) {
        showToast(s);
    }

    public void showToast(int resID) {
        showToastById(resID);
    }

    public void showErrorMessage(int resID) {
        showToastById(resID);
    }

    public void launchActivity(Class<?> clazz, Bundle bundle) {
        openActivity(clazz, bundle);
    }

    /**
     * Android 6.0 及以上设置状态栏颜色，并根据颜色深浅切换状态栏文字颜色
     */
    protected void setStatusBar(int color) {
        // Below API 23 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // The window must draw the system bar background and must not be translucent for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
            if (isLightColor(color)) {
                // Light colours get dark status bar icons. setSystemUiVisibility replaces the
                // whole flag set, so any other system UI flags are cleared in both branches.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Brightness is (0.299 R + 0.587 G + 0.114 B) / 255, and the colour counts as light when 1
     * minus that is below 0.5. For example, grey 128 gives 0.502 and a darkness of 0.498, so it is
     * light; grey 127 gives a darkness of about 0.502, so it is dark. White is light and black is
     * dark.
     */
    public boolean isLightColor(int color) {
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.5);
    }
}
