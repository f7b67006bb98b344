/*
 * Holds a list of screen handlers and one engine callback object. WorkerThread gives
 * mRtcEventHandler to the RTC engine when it creates it. Each of the five callbacks loops over the
 * list and passes the same arguments to every handler in order. A screen that adds itself with
 * addEventHandler keeps receiving events until it calls removeEventHandler.
 */
package drarolin.com.bravitor.sw;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the RTC engine's events to every screen that added itself.
 */
public class EngineEventHandler {

    /**
     * A copy-on-write list lets screens add or remove themselves while the engine's thread loops
     * over it. Each loop works on the snapshot taken when it began, so a handler removed mid-loop
     * may still receive that one event.
     */
    private final CopyOnWriteArrayList<AGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mHandlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : mHandlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mHandlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mHandlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mHandlers) {
                handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }
    };

    public void addEventHandler(AGEventHandler handler) {
        // addIfAbsent prevents the same handler from being added twice and so receiving each event
        // twice.
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }
}
