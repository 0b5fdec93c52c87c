/*
 * Records microphone audio into a WAV file through a fixed order of calls: construct,
 * setOutputFile, prepare, start, stop, release. Each step checks the AudioState the previous step
 * left and sets ERROR if called out of order, so callers should read getState() after each step.
 * prepare writes a 44 byte header with placeholder sizes, and stop seeks back to fill both sizes
 * from payloadSize. release stops a running recording or deletes a file that was prepared but
 * never recorded.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16 bit mono PCM from the microphone into a WAV file. RecordingPositionListener moves the
 * samples from the AudioRecord to the file every TIMER_INTERVAL milliseconds.
 */
public final class AudioRecorder {

    public enum AudioState { INITIALIZING, READY, RECORDING, ERROR, STOPPED }

    private static final String LOG_TAG = "AudioRecorder";
    /**
     * Milliseconds between position notifications; framePeriod is the number of samples in one
     * interval.
     */
    private static final int TIMER_INTERVAL = 120;
    private static final int HEADER_SIZE = 44;

    /**
     * These fields are package-private; start() resets payloadSize and maxAmplitude, and stop()
     * writes payloadSize into the header.
     */
    AudioRecord audioRecord;
    byte[] buffer;
    RandomAccessFile outputFile;
    int payloadSize;
    short bitsPerSample = 16;
    int maxAmplitude;

    private final int sampleRate;
    private final short channels = 1;
    private int framePeriod;
    private String filePath;
    private AudioState state;

    public AudioRecorder(int sampleRate) {
        this.sampleRate = sampleRate;
        try {
            // At 44100 Hz: 44100 * 120 / 1000 = 5292 samples per notification.
            framePeriod = sampleRate * TIMER_INTERVAL / 1000;
            // Room for two periods of 16 bit mono samples: 5292 * 2 * 16 * 1 / 8 = 21168 bytes at
            // 44100 Hz.
            int bufferSize = framePeriod * 2 * bitsPerSample * channels / 8;
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize < minSize) {
                bufferSize = minSize;
                // If the platform minimum is larger, the period grows so the buffer still holds
                // two periods, bufferSize / 4 samples.
                framePeriod = bufferSize / (2 * bitsPerSample * channels / 8);
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An unsupported rate or an unavailable microphone leaves the record uninitialized;
            // the state becomes ERROR and no listener is set.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                state = AudioState.ERROR;
                return;
            }
            audioRecord.setRecordPositionUpdateListener(new RecordingPositionListener(this));
            audioRecord.setPositionNotificationPeriod(framePeriod);
            state = AudioState.INITIALIZING;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Unable to set up the recorder", e);
            state = AudioState.ERROR;
        }
    }

    public AudioState getState() {
        return state;
    }

    public void setOutputFile(String path) {
        if (state == AudioState.INITIALIZING) filePath = path;
    }

    /**
     * Opens the output file and writes the WAV header, whose sizes stop() fills in.
     */
    public void prepare() {
        if (state != AudioState.INITIALIZING || filePath == null) {
            state = AudioState.ERROR;
            return;
        }
        try {
            outputFile = new RandomAccessFile(filePath, "rw");
            outputFile.setLength(0);
            int byteRate = sampleRate * channels * bitsPerSample / 8;
            outputFile.writeBytes("RIFF");
            outputFile.writeInt(0);
            outputFile.writeBytes("WAVE");
            outputFile.writeBytes("fmt ");
            // RandomAccessFile writes big-endian numbers but WAV fields are little-endian, so
            // every number goes through reverseBytes; the tags are plain ASCII.
            outputFile.writeInt(Integer.reverseBytes(16));
            outputFile.writeShort(Short.reverseBytes((short) 1));
            outputFile.writeShort(Short.reverseBytes(channels));
            outputFile.writeInt(Integer.reverseBytes(sampleRate));
            outputFile.writeInt(Integer.reverseBytes(byteRate));
            // Block align is the bytes per sample frame, 2 for 16 bit mono; the byte rate at 44100
            // Hz is 88200.
            outputFile.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
            outputFile.writeShort(Short.reverseBytes(bitsPerSample));
            outputFile.writeBytes("data");
            outputFile.writeInt(0);
            // One period of samples: 5292 * 16 / 8 * 1 = 10584 bytes at 44100 Hz.
            buffer = new byte[framePeriod * bitsPerSample / 8 * channels];
            state = AudioState.READY;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to open " + filePath, e);
            state = AudioState.ERROR;
        }
    }

    public void start() {
        if (state != AudioState.READY) {
            state = AudioState.ERROR;
            return;
        }
        payloadSize = 0;
        maxAmplitude = 0;
        try {
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                state = AudioState.ERROR;
                return;
            }
            audioRecord.read(buffer, 0, buffer.length);
            state = AudioState.RECORDING;
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "Unable to start recording", e);
            state = AudioState.ERROR;
        }
    }

    /**
     * Stops recording and completes the sizes in the WAV header.
     */
    public void stop() {
        if (state != AudioState.RECORDING) {
            state = AudioState.ERROR;
            return;
        }
        audioRecord.stop();
        try {
            outputFile.seek(4);
            // The RIFF size counts everything after its first 8 bytes, 36 + payloadSize; for
            // example, 10620 for 10584 bytes of samples.
            outputFile.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + payloadSize));
            // Offset 40 is the data chunk's size field, the last 4 bytes of the header.
            outputFile.seek(40);
            outputFile.writeInt(Integer.reverseBytes(payloadSize));
            outputFile.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to complete " + filePath, e);
            state = AudioState.ERROR;
            return;
        }
        state = AudioState.STOPPED;
    }

    public void release() {
        if (state == AudioState.RECORDING) {
            stop();
        } else if (state == AudioState.READY) {
            try {
                outputFile.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Unable to close " + filePath, e);
            }
            // A recording that was prepared but never started has only a header, so its file is
            // removed.
            new File(filePath).delete();
        }
        // The null check covers a constructor that threw before the AudioRecord was created.
        if (audioRecord != null) audioRecord.release();
    }
}
