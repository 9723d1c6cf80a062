/*
 * Turns microphone loudness into brightness. onClick asks for the recording permission before the
 * effect can start. onRunning always closes any open recorder; on start it opens a mono 16-bit 8
 * kHz recorder and schedules mListen. mListen reads a block of samples, takes the largest absolute
 * value, sets the brightness and reposts itself every 200 ms on the main thread.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.braralor.Blueview.R;

import unnamed.DayNightCommands;

/**
 * Light to music: while started, the microphone's loudest sample of every 200 ms sets the
 * brightness (1 to 100).
 */
public class NewMusicFragment extends EffectFragment {
    private static final int RATE = 8000;
    private final Handler mHandler = new Handler();
    /**
     * RATE / 10 is 800 samples, which is 100 ms of sound at 8 kHz.
     */
    private final short[] mSamples = new short[RATE / 10];
    private AudioRecord mRecord;
    private final Runnable mListen = new Runnable() {
        @Override
        public void run() {
            // read returns the number of samples read, or a negative error code. A negative code
            // skips the loop, so peak stays 0 and the level becomes 1.
            int read = mRecord.read(mSamples, 0, mSamples.length);
            int peak = 0;
            for (int i = 0; i < read; i++) {
                peak = Math.max(peak, Math.abs(mSamples[i]));
            }
            // The peak is scaled to a percentage with a floor of 1. For example, 16384 gives 50,
            // silence gives 1, and -32768 (32768 after abs) gives 100.
            int level = Math.max(1, peak * 100 / 32768);
            DayNightCommands.setBrightness(mMeshAddress, level);
            mText.setText(level + "%");
            mHandler.postDelayed(this, 200);
        }
    };

    public NewMusicFragment() {
        super(0, R.string.effect_start);
    }

    @Override
    public void onClick(View v) {
        // Without the permission the tap only asks for it and does not toggle the effect.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant starts the effect directly, because the tap that asked never toggled it. A
        // denial leaves it stopped.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRunning(true);
        }
    }

    @Override
    protected void onRunning(boolean running) {
        mHandler.removeCallbacks(mListen);
        // The old recorder is stopped and released before a new one is created, so stopping,
        // pausing or restarting never leaves two recorders open.
        if (mRecord != null) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
        }
        if (running) {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE));
            mRecord.startRecording();
            // The first read comes 200 ms after recording starts.
            mHandler.postDelayed(mListen, 200);
        }
    }
}
