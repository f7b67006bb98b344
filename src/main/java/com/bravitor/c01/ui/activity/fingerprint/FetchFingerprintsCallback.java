/*
 * Synchronises fingerprints for the manager screen around a shared list. onSuccess merges the
 * server's fingerprints into that list unless the lock model is "TU1". onStart replaces the stored
 * fingerprints for this user and lock with the list, uploads it, reloads the screen and hands the
 * reloaded entries to the adapter. Failures show the server's error message.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.httpresult.GetFingerprintResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.RecordMerger;

import java.util.ArrayList;

class FetchFingerprintsCallback extends ResultCallback<GetFingerprintResult> {

    private final FingerprintManagerActivity activity;
    /**
     * List given by the caller. onSuccess merges into it, and onStart writes it to the database
     * and uploads it, so both hooks work on the same object.
     */
    final ArrayList list;

    FetchFingerprintsCallback(FingerprintManagerActivity activity, BaseActivity baseActivity, ArrayList list) {
        super(baseActivity);
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();

        activity.showToastById(R.string.synchronous_success);

        //update local database
        DBHelper.getInstance().deleteFingerprints(UserSession.getUserId(), activity.lock.getSn());

        DBHelper.getInstance().insertFingerprints(list);

        activity.uploadFingerprints(list);
        activity.loadFingerprints();

        // The adapter is given the reloaded entries, and the list is emptied afterwards.
        activity.adapter.setItems(activity.fingerprints);
        activity.fingerprints.clear();
    }

    @Override
    public void onSuccess(GetFingerprintResult result) {
        if (result != null) {
            ArrayList<Fingerprint> fingerprints = result.getData();
            // For "TU1" locks the server data is not merged, and list keeps only what the caller
            // put in it. The comparison is exact, with no trim as in the add screen, and a null
            // result skips the merge as well.
            if (!"TU1".equals(activity.lock.getModel())){
                RecordMerger.mergeFingerprints(list, fingerprints);
            }

        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onFinish() {

    }
}
