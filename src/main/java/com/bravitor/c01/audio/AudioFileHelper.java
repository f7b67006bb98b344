/*
 * Builds paths to, and deletes, the audio files recorded for a lock, all kept in one directory per
 * user and lock: ROOT_DIR/<user id>/<lock serial>. Four files derive from one base name: a raw
 * recording, a 14k raw, a compressed raw and a wav. The path getters return an empty string when
 * external storage is not mounted and otherwise create the directory, so even a delete call can
 * create it. Deletes ignore empty names and null locks, and skip files that do not exist.
 */
package com.bravitor.c01.audio;

import android.os.Environment;
import android.text.TextUtils;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.FileUtil2;

import java.io.File;

public class AudioFileHelper {
    public final static String ROOT_DIR = FileUtil2.audioDir;

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 删除wav文件
     */
    public static void deleteWavFile(Lock lock,String fileName) {
        if (TextUtils.isEmpty(fileName) || null==lock) {
            return;
        }
        // An empty path from unmounted storage gives a File that does not exist, so nothing is
        // deleted.
        String path = AudioFileHelper.getWavPath(lock,fileName);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除 所有文件
     */
    public static void deleteAllFiles(Lock lock,String fileName) {
        if(TextUtils.isEmpty(fileName) || null==lock){
            return;
        }
        // Each delete repeats the guard and rebuilds its own path, so the order does not matter,
        // and a missing file is simply skipped.
        deleteRawFile(lock,fileName);
        deleteRaw14kFile(lock,fileName);
        deleteRawCompressFile(lock,fileName);
        deleteWavFile(lock,fileName);
    }

    /**
     * 删除压缩文件
     */
    public static void deleteRawCompressFile(Lock lock,String fileName) {
        if (TextUtils.isEmpty(fileName) || null==lock) {
            return;
        }
        String path = AudioFileHelper.getRawCompressPath(lock,fileName);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除原始raw文件
     */
    public static void deleteRawFile(Lock lock,String fileName) {
        if (TextUtils.isEmpty(fileName) || null==lock) {
            return;
        }
        String path = AudioFileHelper.getRawPath(lock,fileName);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 获得14k路径
     */
    public static String getRaw14kPath(Lock lock,String fileName) {
        String path = "";
        if (isStorageMounted()) {
            // Precondition: lock must be non-null here; the delete methods check this before
            // calling.
            String dirPath = ROOT_DIR+ "/" + UserSession.getUserId()+"/"+lock.getSn();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example: user 42, serial A1 and name rec give ROOT_DIR/42/A1/recRAW_14K.raw, with no
            // separator between the name and the suffix.
            path = dirPath.concat("/").concat(fileName).concat("RAW_14K").concat(".").concat("raw");
        }
        return path;
    }

    /**
     * 获得wav文件路径
     */
    public static String getWavPath(Lock lock, String fileName) {
        String path = "";
        if (isStorageMounted()) {
            String dirPath = ROOT_DIR + "/" + UserSession.getUserId() + "/" + lock.getSn();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example: the same inputs give ROOT_DIR/42/A1/rec.wav.
            path = dirPath.concat("/").concat(fileName).concat(".").concat("wav");
        }
        return path;
    }

    /**
     * 获得压缩后的文件路径
     */
    public static String getRawCompressPath(Lock lock, String fileName) {
        String path = "";
        if (isStorageMounted()) {
            String dirPath = ROOT_DIR+ "/" + UserSession.getUserId()+"/"+lock.getSn();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example: ROOT_DIR/42/A1/recRAW_COMPRESS.raw.
            path = dirPath.concat("/").concat(fileName).concat("RAW_COMPRESS").concat(".").concat("raw");
        }
        return path;
    }

    /**
     * 获得原始raw文件路径
     */
    public static String getRawPath(Lock lock,String fileName) {
        String path = "";
        if (isStorageMounted()) {
            String dirPath = ROOT_DIR+ "/" + UserSession.getUserId()+"/"+lock.getSn();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example: ROOT_DIR/42/A1/rec.raw, which differs from the wav path only in its
            // extension.
            path = dirPath.concat("/").concat(fileName).concat(".").concat("raw");
        }
        return path;
    }

    /**
     * 获得文件大小
     */
    public static long getFileLength(String path) {
        File file = new File(path);
        // -1 separates a missing file from an existing empty one, which returns 0; an empty path
        // also gives -1.
        if (!file.exists()) {
            return -1;
        }
        return file.length();
    }


    /**
     * 删除14k文件
     */
    public static void deleteRaw14kFile(Lock lock, String fileName) {
        if (TextUtils.isEmpty(fileName) || null==lock) {
            return;
        }
        String path = AudioFileHelper.getRaw14kPath(lock, fileName);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 删除该锁的录音目录
     */
    public static void deleteLockDirectory(Lock lock) {
        if(null==lock){
            return;
        }
        // Unlike the path getters, this does not check whether storage is mounted; it removes
        // every recording of this lock for the current user only.
        FileUtil2.deleteDirectory(ROOT_DIR+ "/" + UserSession.getUserId()+"/"+lock.getSn());
    }
}
