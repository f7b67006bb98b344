package com.bravitor.c01.audio;

import com.bravitor.c01.greendao.Lock;

/**
 * The recordings kept on this device for one lock.
 */
public class LockAudioCache {

    public static void clear(Lock lock) {
        AudioFileHelper.deleteLockDirectory(lock);
    }
}
