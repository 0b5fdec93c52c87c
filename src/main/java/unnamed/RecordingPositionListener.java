/*
 * Drains an AudioRecorder's capture buffer on every periodic notification, appending the data to
 * its output file, adding to its payload size and raising its peak amplitude.
 */
package unnamed;

import android.media.AudioRecord;
import android.util.Log;

import java.io.IOException;

final class RecordingPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
    private AudioRecorder recorder;

    RecordingPositionListener(AudioRecorder p_recorder) {
        recorder = p_recorder;
    }

    @Override
    public final void onMarkerReached(android.media.AudioRecord track) {
    }

    @Override
    public final void onPeriodicNotification(android.media.AudioRecord track) {
        // Fill buffer
        int numRead = recorder.audioRecord.read(recorder.buffer, 0,
                recorder.buffer.length);
        try {
            // Write buffer
            recorder.outputFile.write(recorder.buffer, 0, numRead);
            recorder.payloadSize += numRead;

            // 16-bit samples are read as little-endian pairs: bytes 0x34 then 0x12 give 0x1234;
            // the low byte is masked so its sign does not spill into the high bits.
            if (recorder.bitsPerSample == 16) {
                for (int i = 0; i < numRead / 2; i++) {
                    short curSample = (short) (((recorder.buffer[i * 2] & 0xff) | recorder.buffer[i * 2 + 1] << 8));
                    if (curSample > recorder.maxAmplitude) {
                        recorder.maxAmplitude = curSample;
                    }
                }
            } else {
                for (int i = 0; i < numRead; i++) {
                    if (recorder.buffer[i] > recorder.maxAmplitude) {
                        recorder.maxAmplitude = recorder.buffer[i];
                    }
                }
            }
        } catch (IOException ex) {
            // The failure is only logged; nothing here stops the recorder.
            Log.e(AudioRecorder.class.getName(),
                    "Error occured in updateListener, recording is aborted");
        }
    }
}
