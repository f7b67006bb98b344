/*
 * Keeps one shared player. Its play method first stops and joins any earlier playback, then
 * streams the file in buffer-sized chunks to an AudioTrack on a new thread. The volatile playing
 * flag is the only signal between the caller and the worker. stop clears it, and the read loop
 * checks it before each chunk. The worker clears it again and calls the listener when it exits,
 * however it exits.
 */
package com.bravitor.c01.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bravitor.c01.util.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a raw recording (16-bit mono PCM at VoiceRecorder.SAMPLE_RATE) on a worker thread. The
 * listener hears about the end of every playback, whether it ran out or was stopped.
 */
public class VoicePlayer {

    public interface PlayFinishListener {
        void onPlayFinish();
    }

    private static VoicePlayer instance;

    private PlayFinishListener listener;
    private volatile boolean playing;
    private Thread playThread;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public void setListener(PlayFinishListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void play(final File rawFile) {
        // Stopping first keeps a single worker writing audio. The earlier worker still reports its
        // end to the listener when its loop exits.
        stop();
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(rawFile);
            }
        });
        playThread.start();
    }

    public synchronized void stop() {
        playing = false;
        // Skipping the join on the worker's own thread keeps a listener that calls stop from
        // waiting on itself. Otherwise the join gives up after one second.
        if (playThread != null && playThread != Thread.currentThread()) {
            try {
                playThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        playThread = null;
    }

    private void playFile(File rawFile) {
        int minSize = AudioTrack.getMinBufferSize(VoiceRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The chunk is never smaller than 2048 bytes, even when the reported minimum is.
        int bufferSize = Math.max(minSize, 2048);
        AudioTrack track = null;
        try (FileInputStream in = new FileInputStream(rawFile)) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, VoiceRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            byte[] buffer = new byte[bufferSize];
            int len;
            // Only len bytes are written from a short read. A read of 0 or -1 at end of file, or a
            // cleared flag, ends the loop.
            while (playing && (len = in.read(buffer)) > 0) {
                track.write(buffer, 0, len);
            }
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Logger2.error("Playing the voice file failed: " + e);
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException ignored) {
                }
                track.release();
            }
            // Clearing the flag here covers a natural end, so isPlaying is already false when the
            // listener runs.
            playing = false;
            PlayFinishListener l = listener;
            if (l != null) {
                l.onPlayFinish();
            }
        }
    }
}
