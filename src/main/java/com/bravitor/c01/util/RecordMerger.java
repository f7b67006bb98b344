/*
 * Merges server records into local ones. mergeLocks rebuilds the current user's lock table from
 * the remote list: each local lock is matched against every remote lock with equals, fields that
 * only the device reports are carried from local to remote, the local row is deleted through
 * DBHelper, and all remote locks are then inserted. The fingerprint, password and card mergers
 * instead update the local list in place, taking the remark from a matching remote item whose
 * updated_at is not older.
 */
package com.bravitor.c01.util;

import android.text.TextUtils;

import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;

import java.util.ArrayList;
import java.util.List;

public class RecordMerger {

    /**
     * Both lists must be non-null. remoteLocks is changed in place and becomes the stored data. A
     * local lock with no remote match is deleted and not put back, and a remote lock with no local
     * match is inserted as received.
     */
    public static void mergeLocks(List<Lock> localLocks, List<Lock> remoteLocks) {
        ArrayList<Lock> mergedLocks = new ArrayList<>();
        // iterate through all the locks
        for (Lock localLock : localLocks) {
            // The sync times are read before the scan because every matching remote lock receives
            // them.
            String eventTime = localLock.getLast_sync_event_time();
            String alarmTime = localLock.getLast_sync_alarm_time();
            String infoTime = localLock.getLast_sync_info_time();

            // The whole remote list is scanned for each local lock, so owner uid and active state
            // are set again on every pass. With an empty local list this step never runs, and the
            // remote locks are inserted without it.
            int i = 0;
            while (i < remoteLocks.size()) {
                Lock remoteLock = remoteLocks.get(i);
                User lockOwner = remoteLock.getUser();
                // Without an owner user the active state is 0; with one, the lock takes the
                // owner's uid and status.
                if (lockOwner != null) {
                    remoteLock.setOwner_uid(lockOwner.getUid());
                    remoteLock.setActive_state(lockOwner.getStatus());
                } else {
                    remoteLock.setActive_state(0);
                }

                if (remoteLock.equals(localLock)) {
                    remoteLock.setLast_sync_event_time(eventTime);
                    remoteLock.setLast_sync_alarm_time(alarmTime);
                    remoteLock.setLast_sync_info_time(infoTime);
                    // 服务端电量没有的时候，还是使用本地存储的电量信息
                    if (remoteLock.getBattery() == null || remoteLock.getStatus() == 0) {
                        remoteLock.setBattery(localLock.getBattery());
                    }
                    // battery1 comes from local when the remote copy lacks battery1 or an ssid,
                    // and only if local has a value, so an empty local value never blanks the
                    // remote one.
                    if (TextUtils.isEmpty(remoteLock.getBattery1()) || TextUtils.isEmpty(remoteLock.getSsid())) {
                        if (!TextUtils.isEmpty(localLock.getBattery1())) {
                            remoteLock.setBattery1(localLock.getBattery1());
                        }
                    }
                    // Temperature is always taken from local, even when it is null.
                    remoteLock.setTemperature(localLock.getTemperature());
                    // Each identifier and version below replaces the remote value only when the
                    // local one is non-empty, so the server's value stays when the device has not
                    // reported one.
                    String imei = localLock.getImei();
                    if (!TextUtils.isEmpty(imei)){
                        remoteLock.setImei(imei);
                    }
                    String imsi = localLock.getImsi();
                    if (!TextUtils.isEmpty(imsi)){
                        remoteLock.setImsi(imsi);
                    }
                    String zb_mac = localLock.getZb_mac();
                    if (!TextUtils.isEmpty(zb_mac)){
                        remoteLock.setZb_mac(zb_mac);
                    }
                    String zb_imei = localLock.getZb_imei();
                    if (!TextUtils.isEmpty(zb_imei)){
                        remoteLock.setZb_imei(zb_imei);
                    }
                    String ble_imei = localLock.getBle_imei();
                    if (!TextUtils.isEmpty(ble_imei)){
                        remoteLock.setBle_imei(ble_imei);
                    }
                    String ble_mac = localLock.getBle_mac();
                    if (!TextUtils.isEmpty(ble_mac)){
                        remoteLock.setBle_mac(ble_mac);
                    }
                    String hw_ver = localLock.getHw_ver();
                    if (!TextUtils.isEmpty(hw_ver)){
                        remoteLock.setHw_ver(hw_ver);
                    }
                    String zb_ver = localLock.getZb_ver();
                    if (!TextUtils.isEmpty(zb_ver)){
                        remoteLock.setZb_ver(zb_ver);
                    }
                    String nb_ver = localLock.getNb_ver();
                    if (!TextUtils.isEmpty(nb_ver)){
                        remoteLock.setNb_ver(nb_ver);
                    }
                    String tp_ver = localLock.getTp_ver();
                    if (!TextUtils.isEmpty(tp_ver)){
                        remoteLock.setTp_ver(tp_ver);
                    }
                    String ble_ver = localLock.getBle_ver();
                    if (!TextUtils.isEmpty(ble_ver)){
                        remoteLock.setBle_ver(ble_ver);
                    }
                    String codec = localLock.getCodec();
                    if (!TextUtils.isEmpty(codec)){
                        remoteLock.setCodec(codec);
                    }
                    String finger_ver = localLock.getFinger_ver();
                    if (!TextUtils.isEmpty(finger_ver)){
                        remoteLock.setFinger_ver(finger_ver);
                    }
                    String work_mode = localLock.getWork_mode();
                    if (!TextUtils.isEmpty(work_mode)){
                        remoteLock.setWork_mode(work_mode);
                    }
                    // For the int fields, 0 counts as not reported.
                    int models = localLock.getModels();
                    if (models != 0){
                        remoteLock.setModels(models);
                    }
                    int signal = localLock.getSignal();
                    if (signal != 0){
                        remoteLock.setSignal(signal);
                    }
                }

                i++;
            }

            // delete existing data
            DBHelper.getInstance().deleteLock(UserSession.getUid(), localLock.getSn());
        }

        // add remote data
        mergedLocks.addAll(remoteLocks);
        // mergedLocks holds exactly the remote list, so the table ends up with only the remote
        // locks.
        DBHelper.getInstance().insertLocks(mergedLocks);
    }

    /**
     * Matching uses Fingerprint.equals through contains and indexOf, so the first equal local
     * entry is updated. Remote-only items are not added, local-only items stay, and the same list
     * is returned.
     */
    public static ArrayList<Fingerprint> mergeFingerprints(ArrayList<Fingerprint> localData, ArrayList<Fingerprint> remoteData) {
        for (int i = 0; i < remoteData.size(); i++) {
            Fingerprint remoteFinger = remoteData.get(i);
            if (localData.contains(remoteFinger)) {
                Fingerprint localFinger = localData.get(localData.indexOf(remoteFinger));
                String remoteTime = remoteFinger.getUpdated_at();
                String localTime = localFinger.getUpdated_at();
                if (!TextUtils.isEmpty(remoteTime)) {
                    // Times are compared as strings, character by character, so they sort as times
                    // only when both use the same fixed-width format. A tie goes to the remote
                    // remark, and an empty remote time never overwrites.
                    if (TextUtils.isEmpty(localTime) || remoteTime.compareTo(localTime) >= 0) {
                        localFinger.setRemark(remoteFinger.getRemark());
                        localFinger.setUpdated_at(remoteTime);
                    }
                }
            }
        }
        return localData;
    }

    /**
     * Applies the mergeFingerprints rule to passwords; only remark and updated_at change on the
     * local entry.
     */
    public static ArrayList<Password> mergePasswords(ArrayList<Password> localData, ArrayList<Password> remoteData) {
        for (int i = 0; i < remoteData.size(); i++) {
            Password remotePassword = remoteData.get(i);
            if (localData.contains(remotePassword)) {
                Password localPassword = localData.get(localData.indexOf(remotePassword));
                String remoteTime = remotePassword.getUpdated_at();
                String localTime = localPassword.getUpdated_at();
                if (!TextUtils.isEmpty(remoteTime)) {
                    if (TextUtils.isEmpty(localTime) || remoteTime.compareTo(localTime) >= 0) {
                        localPassword.setRemark(remotePassword.getRemark());
                        localPassword.setUpdated_at(remoteTime);
                    }
                }
            }
        }
        return localData;
    }

    /**
     * Applies the same rule to cards; the remote list itself is never changed.
     */
    public static ArrayList<Card> mergeCards(ArrayList<Card> localData, ArrayList<Card> remoteData) {
        for (int i = 0; i < remoteData.size(); i++) {
            Card remoteCard = remoteData.get(i);
            if (localData.contains(remoteCard)) {
                Card localCard = localData.get(localData.indexOf(remoteCard));
                String remoteTime = remoteCard.getUpdated_at();
                String localTime = localCard.getUpdated_at();
                if (!TextUtils.isEmpty(remoteTime)) {
                    if (TextUtils.isEmpty(localTime) || remoteTime.compareTo(localTime) >= 0) {
                        localCard.setRemark(remoteCard.getRemark());
                        localCard.setUpdated_at(remoteTime);
                    }
                }
            }
        }
        return localData;
    }
}
