/*
 * start opens an AudioRecord and hands it to a capture thread. That thread appends every read to
 * the raw file while the volatile recording flag is set. stop only clears the flag;
 * stopAndGetResult then joins the thread to collect its result code. After capture, the same
 * thread reads the raw file back, resamples it, encodes it with AdpcmEncoder and writes the
 * derived files in turn, so each step needs the one before. The result stays E_RECORDER until the
 * thread finishes, and capture only ever returns SUCCESS or E_NO_STORAGE.
 */
package com.bravitor.c01.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone into the raw file of a voice (16-bit mono PCM at SAMPLE_RATE). When the
 * recording stops, the raw data is resampled to 14 kHz (the RAW_14K file), ADPCM-compressed (the
 * RAW_COMPRESS file) and written as the wav file that is sent to the lock and the server.
 */
public class VoiceRecorder {
    public static final int SAMPLE_RATE = 16000;
    public static final int LOCK_SAMPLE_RATE = 14000;

    /**
     * Codes returned by start and stopAndGetResult; VoiceMessages turns the errors into text.
     */
    public static final int SUCCESS = 1000;
    public static final int E_NO_STORAGE = 1001;
    public static final int E_RECORDING = 1002;
    public static final int E_RECORDER = 1003;

    /**
     * Shape and half-width of the resampling filter. Each output sample sums at most 16 input
     * samples, from center - 7 to center + 8.
     */
    private static final double KAISER_BETA = 6.0;
    private static final int HALF_TAPS = 8;

    private static VoiceRecorder instance;

    private AudioRecord audioRecord;
    private Thread captureThread;
    private volatile boolean recording;
    /**
     * The capture thread writes this and the caller reads it after join, hence volatile.
     */
    private volatile int result = E_RECORDER;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public synchronized int start(Lock lock, String name) {
        // A second start while recording is refused instead of restarting.
        if (recording) {
            return E_RECORDING;
        }
        if (!AudioFileHelper.isStorageMounted()) {
            return E_NO_STORAGE;
        }
        final String rawPath = AudioFileHelper.getRawPath(lock, name);
        final String raw14kPath = AudioFileHelper.getRaw14kPath(lock, name);
        final String compressPath = AudioFileHelper.getRawCompressPath(lock, name);
        final String wavPath = AudioFileHelper.getWavPath(lock, name);
        // The read buffer is at least 2048 bytes, even where the platform minimum is smaller.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        try {
            // Any recorder left from an earlier recording is released before a new one is made.
            release();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
            Logger2.error("Starting the recorder failed: " + e);
            release();
            return E_RECORDER;
        }
        recording = true;
        // Reset so a SUCCESS from an earlier recording is not returned for this one before its
        // thread ends.
        result = E_RECORDER;
        // The thread holds this local reference, so a later start that replaces audioRecord does
        // not change which recorder it reads.
        final AudioRecord record = audioRecord;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                result = capture(record, bufferSize, rawPath, raw14kPath, compressPath, wavPath);
            }
        });
        captureThread.start();
        return SUCCESS;
    }

    public void stop() {
        recording = false;
    }

    /**
     * Stops the recording, waits until its files are written and returns SUCCESS or an error code.
     */
    public int stopAndGetResult() {
        stop();
        Thread thread = captureThread;
        // With no thread, as when nothing was started or the result was already collected, the
        // stored result comes back without waiting.
        if (thread == null) {
            return result;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        captureThread = null;
        return result;
    }

    public synchronized void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private int capture(AudioRecord record, int bufferSize, String rawPath, String raw14kPath,
                        String compressPath, String wavPath) {
        byte[] buffer = new byte[bufferSize];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(rawPath))) {
            // A read that returns zero or a negative error code writes nothing, and the loop
            // checks the flag again.
            while (recording) {
                int len = record.read(buffer, 0, buffer.length);
                if (len > 0) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            Logger2.error("Writing the raw voice file failed: " + e);
            return E_NO_STORAGE;
        } finally {
            // The recorder is stopped whether capture ended normally or on a write error. It is
            // stopped here, not released.
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        try {
            // The raw file is read back only after its stream is closed, so every buffered byte is
            // on disk before resampling.
            byte[] pcm14k = resample(FileUtil2.readFileBytes(new File(rawPath)), SAMPLE_RATE, LOCK_SAMPLE_RATE);
            writeFile(raw14kPath, pcm14k);
            byte[] adpcm = AdpcmEncoder.encode(pcm14k);
            writeFile(compressPath, adpcm);
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            // The header needs the ADPCM length, so it is built after encoding but written ahead
            // of the data.
            wav.write(wavHeader(adpcm.length));
            wav.write(adpcm);
            writeFile(wavPath, wav.toByteArray());
        } catch (IOException e) {
            Logger2.error("Converting the voice file failed: " + e);
            return E_NO_STORAGE;
        }
        return SUCCESS;
    }

    /**
     * Kaiser-windowed sinc interpolation of 16-bit little-endian PCM from one rate to another.
     */
    static byte[] resample(byte[] pcm, int fromRate, int toRate) {
        // Samples are 2 bytes, so an odd trailing byte is dropped. Example: 32000 bytes are 16000
        // samples, and 16000 to 14000 Hz gives 16000 * 14000 / 16000 = 14000 output samples. The
        // product is taken in long so long recordings cannot overflow int.
        int inCount = pcm.length / 2;
        double ratio = (double) toRate / fromRate;
        // When downsampling, the sinc is widened to cut off below the new Nyquist rate and the sum
        // is scaled by the same factor to keep unit gain. From 16 kHz to 14 kHz the cutoff is
        // 0.875; when upsampling it stays 1.
        double cutoff = Math.min(1.0, ratio);
        int outCount = (int) ((long) inCount * toRate / fromRate);
        double i0Beta = I0Bessel.value(KAISER_BETA);
        byte[] out = new byte[outCount * 2];
        for (int n = 0; n < outCount; n++) {
            // t is the output sample's position measured in input samples. For example, output 7
            // lies at 7 / 0.875 = 8.0, so center is 8 and the taps run from k = 1 to 16.
            double t = n / ratio;
            int center = (int) Math.floor(t);
            double sum = 0;
            for (int k = center - HALF_TAPS + 1; k <= center + HALF_TAPS; k++) {
                // Taps past either end of the input are skipped, so samples near the edges sum
                // fewer terms.
                if (k < 0 || k >= inCount) {
                    continue;
                }
                double x = t - k;
                double u = x / HALF_TAPS;
                // The window is zero at the edge. For example, k = 16 with t = 8.0 gives x = -8
                // and u = -1, so that tap is skipped.
                if (Math.abs(u) >= 1) {
                    continue;
                }
                double window = I0Bessel.value(KAISER_BETA * Math.sqrt(1 - u * u)) / i0Beta;
                double px = Math.PI * cutoff * x;
                double sinc = px == 0 ? 1 : Math.sin(px) / px;
                // Little-endian: the signed high byte is shifted up, and the low byte is masked to
                // 0..255 so its sign does not spread.
                int sample = (pcm[2 * k + 1] << 8) | (pcm[2 * k] & 0xFF);
                sum += sample * cutoff * sinc * window;
            }
            // Clamped to the 16-bit range, since the filtered sum can overshoot.
            int value = (int) Math.max(-32768, Math.min(32767, Math.round(sum)));
            out[2 * n] = (byte) value;
            out[2 * n + 1] = (byte) (value >> 8);
        }
        return out;
    }

    /**
     * RIFF header of a mono 4-bit ADPCM stream at LOCK_SAMPLE_RATE.
     */
    private static byte[] wavHeader(int dataLength) {
        // 44-byte header. The RIFF size at offset 4 counts everything after that field: 36 header
        // bytes plus the data.
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength, 4);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16, 4);
        // Format tag 0x11 with one channel. The byte rate is LOCK_SAMPLE_RATE / 2 because a 4-bit
        // sample takes half a byte, giving 7000 bytes per second at 14 kHz. Block align is 1 and
        // bits per sample is 4.
        putInt(h, 20, 0x11, 2);
        putInt(h, 22, 1, 2);
        putInt(h, 24, LOCK_SAMPLE_RATE, 4);
        putInt(h, 28, LOCK_SAMPLE_RATE / 2, 4);
        putInt(h, 32, 1, 2);
        putInt(h, 34, 4, 2);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLength, 4);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes the low size bytes of value, least significant first, as RIFF expects.
     */
    private static void putInt(byte[] b, int off, int value, int size) {
        for (int i = 0; i < size; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }

    private static void writeFile(String path, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
