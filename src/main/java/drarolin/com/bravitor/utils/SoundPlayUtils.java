/*
 * Shares one static SoundPool that plays at most one stream on the music channel. init loads the
 * ring resource, play loops a sound id without end, and stop and pause act on the pool.
 */
package drarolin.com.bravitor.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import drarolin.com.bravitor.R;

public class SoundPlayUtils {

    public static SoundPlayUtils soundPlayUtils;

    static Context mContext;

    public static SoundPool mSoundPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

    public static SoundPlayUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }
        mContext = context;
        mSoundPlayer.load(mContext, R.raw.ring, 1);

        return soundPlayUtils;
    }

    public static void play(int sound) {
        mSoundPlayer.play(sound, 1, 1, 0, -1, 1);
    }

    public static void stop(int sound) {
        mSoundPlayer.stop(sound);
    }

    public static void pause(int sound) {
        mSoundPlayer.pause(sound);
    }

    public static void release() {
        mSoundPlayer.release();
        // The new pool has no sounds loaded, so init must run again before play has anything to
        // play.
        mSoundPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    }

}
