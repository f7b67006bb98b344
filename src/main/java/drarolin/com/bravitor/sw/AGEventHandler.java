package drarolin.com.bravitor.sw;

/**
 * A screen's share of the RTC engine's events (call and video screens).
 */
public interface AGEventHandler {
    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);
}
