/*
 * Runs a Looper thread. On start it creates a Handler for itself and the RTC engine, wired to its
 * own EngineEventHandler, then marks itself ready and wakes any waiters. Callers start the thread,
 * call waitForReady, and only then use getRtcEngine or leaveChannel, because mHandler and
 * mRtcEngine stay null until run has set them.
 */
package drarolin.com.bravitor.sw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.RtcEngine;

/**
 * The thread that owns the RTC engine of the call and video screens: it creates the engine when
 * it starts; waitForReady blocks until then.
 */
public class WorkerThread extends Thread {

    private static final String APP_ID = "AGORA_APP_ID_PLACEHOLDER";

    private final Context mContext;
    private final EngineEventHandler mEngineEventHandler = new EngineEventHandler();
    private Handler mHandler;
    private RtcEngine mRtcEngine;
    private boolean mReady;

    public WorkerThread(Context context) {
        // The application context is kept so that the thread does not hold on to the screen that
        // created it.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        Looper.prepare();
        // The fields and the flag are set under the same lock that waitForReady waits on, so the
        // waiting thread sees them once it wakes.
        synchronized (this) {
            mHandler = new Handler(Looper.myLooper());
            mRtcEngine = RtcEngine.create(mContext, APP_ID, mEngineEventHandler.mRtcEventHandler);
            mReady = true;
            notifyAll();
        }
        Looper.loop();
    }

    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                // Waits in steps of 500 ms, checking the flag again each time. The notifyAll in
                // run normally ends the wait sooner.
                wait(500);
            } catch (InterruptedException e) {
                // On interrupt, the interrupt flag is restored and the method returns, possibly
                // before the engine exists.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /** Leaves the channel on the worker thread. */
    public void leaveChannel(final String channel) {
        // The engine call runs on this thread's looper, after any tasks posted earlier.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
            }
        });
    }
}
