/*
 * Guards the fingerprint-unlock switch in AccountInfoActivity by checking for fingerprint
 * hardware, then permission, then enrolled fingerprints. On the first failed check it shows the
 * matching toast and forces the switch off. Only when all three checks pass is the switch state
 * written to UserSession.
 */
package com.bravitor.c01.ui.activity.account;

import android.widget.CompoundButton;

import com.bravitor.c01.R;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.FingerprintUtil;

class FingerprintSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final AccountInfoActivity activity;

    FingerprintSwitchListener(AccountInfoActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        /**
         * 判断是否支持指纹识别
         */
        if (!FingerprintUtil.isFingerprintHardwareDetected()) {
            activity.showToastById(R.string.fv_no_hardware);
            activity.fingerprintSwitch.setChecked(false);
        }
        /**
         * 判断是否有指纹权限
         */
        else if (!FingerprintUtil.hasFingerprintPermission()) {
            activity.showToastById(R.string.fv_reject_has_no_permission);
            activity.fingerprintSwitch.setChecked(false);
        }
        /**
         * 是否已设置有识别的指纹
         */
        else if (!FingerprintUtil.hasEnrolledFingerprints2()) {
            activity.showToastById(R.string.fv_not_exist);
            activity.fingerprintSwitch.setChecked(false);
        } else {
            // The stored flag simply mirrors the switch; no fingerprint is scanned at this point.
            if (isChecked) {
                UserSession.setFingerprintEnabled(true);
            } else {
                UserSession.setFingerprintEnabled(false);
            }
        }
    }
}
