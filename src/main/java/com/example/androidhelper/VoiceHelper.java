package com.example.androidhelper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records 16-bit mono PCM from the microphone; getVolume hands back the samples available now.
 */
public class VoiceHelper {

    private static final int SAMPLE_RATE = 16000;

    private final Activity activity;
    private AudioRecord audioRecord;
    private short[] buffer;

    public VoiceHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without the RECORD_AUDIO permission this asks the Activity for it and records nothing yet.
     */
    public void startListen() {
        if (audioRecord != null)
            return;
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        buffer = new short[bufferSize / 2];
        audioRecord.startRecording();
    }

    public void stopListen() {
        if (audioRecord == null)
            return;
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * A non-blocking read: the samples the microphone gives now, empty when not listening.
     */
    public short[] getVolume() {
        if (audioRecord == null)
            return new short[0];
        int read = audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        return Arrays.copyOf(buffer, Math.max(read, 0));
    }
}
