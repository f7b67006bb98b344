/*
 * Loads the user's locks from the server and brings the local database in line with them.
 * device_type 1 locks get the drarolin SDK, and those with in_net 1 get an online check 1500 ms
 * later. The list is then reloaded from local storage, filtered and handed to MainActivity's
 * adapter.
 */
package com.bravitor.c01.ui.activity;

import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.httpresult.GetLockResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.RecordMerger;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LockListCallback extends ResultCallback<GetLockResult> {
    final MainActivity mainActivity;
    /**
     * Holds the lock list from the most recent successful response. It stays null until the first
     * one.
     */
    ArrayList<Lock> locks = null;

    LockListCallback(MainActivity mainActivity, BaseActivity activity) {
        super(activity);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onStart() {
        // Message 101 is queued 300 ms after the request starts, whatever the outcome.
        mainActivity.handler.sendEmptyMessageDelayed(101, 300);
    }

    @Override
    public void onSuccess(GetLockResult result) {
        // The local reload and adapter update below run for any non-null result, even an empty
        // one. A null result leaves the list on screen unchanged.
        if (result != null) {
            locks = result.getData();
            if (locks == null || locks.isEmpty()) {
                //服务器没有门锁，则删除本地门锁
                DBHelper.getInstance().deleteLocks(UserSession.getUserId());
            } else {
                // For example, with A (type 1, in_net 1), B (type 1, in_net 0) and C (type 2), the
                // SDK is created on A. A and B get status -2, and netLocks holds only A.
                List<Lock> netLocks = new ArrayList<>();
                for (Lock lock : locks) {
                    // Only device_type 1 locks use the drarolin SDK. It is created and attached
                    // once, on the first such lock, and 103 is sent after 100 ms.
                    if (lock.getDevice_type() == 1) {
                        if (null == mainActivity.drarolinService) {
                            mainActivity.drarolinService = DrarolinInterfaceEntity.initSDK(mainActivity.getApplicationContext());
                            mainActivity.drarolinService.attach(mainActivity);
                            mainActivity.handler.sendEmptyMessageDelayed(103, 100);
                        }
                        // Status -2 is set on the server objects before they are inserted or
                        // merged below.
                        lock.setStatus(-2);
                        if (lock.getIn_net() == 1) {
                            netLocks.add(lock);
                        }
                    }

                }

                if (netLocks.size() > 0) {
                    // The check is skipped when no device_type 1 lock has in_net 1.
                    mainActivity.handler.postDelayed(new OnlineCheckRunnable(this, netLocks), 1500);
                }


                //有门锁
                List<Lock> localLocks = DBHelper.getInstance().queryLocksByUid(UserSession.getUserId());
                // Only when the user has no stored locks is the server list inserted whole.
                // Otherwise RecordMerger combines the two lists.
                if (localLocks == null || localLocks.isEmpty()) {
                    //本地没有门锁，则缓存到本地
                    for (int i = 0; i < locks.size(); i++) {
                        Lock lock = locks.get(i);
                        User user = lock.getUser();
                        if (user != null) {
                            // The lock's active_state and owner_uid come from its attached User. A
                            // lock with no User gets active_state 0 and keeps its owner_uid.
                            lock.setActive_state(user.getStatus());
                            lock.setOwner_uid(user.getUid());
                        } else {
                            lock.setActive_state(0);
                        }
                    }
                    DBHelper.getInstance().insertLocks(locks);
                } else {
                    //本地有门锁，则合并记录
                    RecordMerger.mergeLocks(localLocks, locks);
                }
            }


            // The list comes back from local storage, so it reflects the insert or merge above
            // rather than the raw server list.
            List<Lock> locks1 = mainActivity.getLocalLocks();
            Iterator<Lock> iterator = locks1.iterator();
            // The iterator's remove is used so entries can be dropped during the loop without a
            // ConcurrentModificationException.
            while (iterator.hasNext()) {
                Lock lock = iterator.next();
                String model = lock.getModel();
                // Locks with model "ME" or "53B" are left off the adapter.
                if ("ME".equals(model) || "53B".equals(model)) {
                    iterator.remove();
                }
            }
            mainActivity.lockAdapter.setLocks(locks1);
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            // A null error shows nothing.
            mainActivity.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
