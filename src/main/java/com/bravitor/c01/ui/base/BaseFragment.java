/*
 * Base fragment that offers toast, progress dialog, loading dialog and activity-launch helpers,
 * acting through its host activity. The helpers first check isAdded() or getActivity() and return
 * quietly when there is no host or the host is finishing. Dialogs are shown with
 * getFragmentManager() and tracked in the progressDialog and loadingDialog fields, and dismiss
 * calls from other threads are posted to the host's UI thread. The fragment stays registered with
 * EventBus from onCreate to onDestroy, and it finishes its host when a FinishEvent arrives.
 */
package com.bravitor.c01.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.customview.LoadingDialogFragment;
import com.bravitor.customview.ProgressDialogFragment;
import com.bravitor.c01.event.FinishEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment. It is used to post toasts from background threads.
     */
    protected final FragmentHandler handler = new FragmentHandler(this);
    private ProgressDialogFragment progressDialog = null;
    private LoadingDialogFragment loadingDialog = null;

    public void showToast(final String msg) {
        // Nothing is shown while the fragment is not added to an activity.
        if (isAdded()) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
            } else {
                // The toast goes through handler, so it runs on that handler's looper.
                handler.post(new FragmentToastRunnable(BaseFragment.this, msg));
            }
        }
    }

    public void showProgressDialog(int msg) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            // This replaces any earlier progress dialog. msg is a string resource id.
            progressDialog = ProgressDialogFragment.newInstance(getResources().getString(msg), false);
            progressDialog.setDialogCancelable(false);
            progressDialog.setTouchOutsideCancelable(false);
            progressDialog.show(getFragmentManager(), "CommonProgressDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void showToastById(int i) {
        if (isAdded()) {
            // The isAdded check comes before getResources, which throws on a fragment with no
            // context.
            showToast(getResources().getString(i));
        }
    }

    public void dismissLoadingDialog() {

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                // Unlike the activity version, the reference is kept after dismissing.
                // showLoadingDialogWithText later asks that dialog isShowPending to decide whether
                // to reuse it.
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Off the main thread the dismissal is re-posted to the host's UI thread. With no
            // host, the call is dropped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new FragmentDismissLoadingRunnable(BaseFragment.this));
            }
        }
    }

    public void dismissProgressDialog() {

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            // Same pattern as the loading dialog: with no host the dismissal is dropped.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new FragmentDismissProgressRunnable(BaseFragment.this));
        }
    }

    public void showLoadingDialog() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setDimBackground(true);
            loadingDialog.setTouchOutsideCancelable(false);
            loadingDialog.show(getFragmentManager(), "CommonProgressDialogFragment");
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

        showProgressDialog(R.string.please_wait);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The instance is retained across configuration changes, so fields such as the dialog
        // references survive when the host is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregistering here ends event delivery to this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This is a sticky subscription, so a FinishEvent posted with postSticky before registration
     * is still delivered on register. It runs in the annotation's default posting mode, on the
     * thread that posted the event. Without a host, the event is ignored.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(FinishEvent finishEvent) {

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }


    public void openActivity(Class class1) {

        Activity activity = getActivity();
        if (activity != null) {
            // A host is required; otherwise nothing starts.
            activity.startActivity(new Intent(activity, class1));
        }
    }


    public void openActivity(Class<?> class1, Bundle bundle) {

        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        Activity activity = getActivity();
        // The intent is built first but only started when a host exists. A null bundle means no
        // extras.
        if (activity != null) {
            intent.setClass(activity, class1);
            activity.startActivity(intent);
        }
    }


    public void showLoadingDialogWithText(int i) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        try {
            // A new dialog is built when there is none or the held one no longer has a pending
            // show. Otherwise the held one is reused: its title is replaced and its subtitle,
            // button and divider are hidden.
            if (loadingDialog == null || !loadingDialog.isShowPending()) {
                loadingDialog = LoadingDialogFragment.newInstance(getResources().getString(i));
                loadingDialog.setDimBackground(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setTouchOutsideCancelable(false);
                loadingDialog.show(getFragmentManager(), "CommonProgressDialogFragment");
                return;
            }
            loadingDialog.setTitleText(i);
            loadingDialog.setSubtitleVisible(false);
            loadingDialog.setButtonVisible(false);
            loadingDialog.setDividerVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    // The names other fragments call these helpers by.
    public void openActivityWithExtras(Class<?> class1, Bundle bundle) {
        openActivity(class1, bundle);
    }

    public void showNetworkError() {
        showNoNetwork();
    }

    public void showProgress() {
        showDefaultProgress();
    }

    public void showProgressWithMessage(int msg) {
        showProgressDialog(msg);
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * Here hideLoading hides the loading dialog, while the activity's hideLoading hides the
     * progress dialog.
     */
    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void showMessage(int i) {
        showToastById(i);
    }

    public void showToast(int i) {
        showToastById(i);
    }

    public void showConnectingDialogWithMessage(int msg) {
        showLoadingDialogWithText(msg);
    }

    public void dismissConnectingDialog() {
        dismissLoadingDialog();
    }

    /**
     * Forwards through dismissConnectingDialog to dismissLoadingDialog.
     */
    public void dismissDialog() {
        dismissConnectingDialog();
    }

    /**
     * Runs only the Runnables posted to it, such as FragmentToastRunnable. It overrides no message
     * handling.
     */
    static final class FragmentHandler extends Handler {
        private final WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment baseFragment) {
            fragmentRef = new WeakReference<BaseFragment>(baseFragment);
        }
    }
}
