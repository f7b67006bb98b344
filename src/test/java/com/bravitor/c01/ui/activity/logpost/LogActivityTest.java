package com.bravitor.c01.ui.activity.logpost;

import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.net.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    /** The log the lock handed over (then cleared on the lock) is written to a file and uploaded to the log server. */
    @Test
    public void lockLogIsUploaded() throws Exception {
        try (LockAccount account = new LockAccount()) {
            System.setProperty("c01.log.url", HttpClient.baseUrl); // LogUploadTask reads it once
            LogActivity log = (LogActivity) LockAccount.open(LogActivity.class, account.signInWithLock("13800000060", "C30"));
            log.logData = new int[]{12, 0, 255, 7}; // the lock's reply chunks over BLE
            log.handler.sendEmptyMessage(129); // the lock confirmed it cleared its log

            assertTrue(StartApp.until(() -> log.getString(R.string.post_successful)
                    .equals(((TextView) log.findViewById(R.id.tv_label)).getText().toString())));
            assertEquals("12,0,255,7", account.lockCloud.lockLog(LockAccount.SN));
        }
    }
}
