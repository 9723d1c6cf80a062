/*
 * While the effect runs, the fragment listens to the accelerometer at game rate, and each detected
 * shake sends the next colour in the round. onRunning registers the listener on start and
 * unregisters it on stop, including the stop that EffectFragment's onPause triggers.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.braralor.Blueview.R;

/**
 * Shake dance: while started, every shake of the phone (acceleration above 1.5 g, at most one
 * every 300 ms) sends the next colour of a fixed round.
 */
public class ShakeDanceFragment extends EffectFragment implements SensorEventListener {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private int mNext;
    /**
     * Starting at -1000 puts the first shake well past the 300 ms gap, since uptimeMillis is never
     * negative.
     */
    private long mLastShake = -1000;

    public ShakeDanceFragment() {
        super(0, R.string.effect_start);
    }

    @Override
    protected void onRunning(boolean running) {
        SensorManager sensors = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (running) {
            mText.setText(R.string.effect_shake_hint);
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensors.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // The magnitude includes gravity, so a phone at rest reads about 1 g; for example, (0, 0,
        // 9.81) gives 1.0.
        double g = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        // Shakes closer together than 300 ms are ignored. Peaks at 1000 ms and 1200 ms send one
        // colour; one at 1400 ms sends the next.
        if (g > 1.5 && now - mLastShake > 300) {
            mLastShake = now;
            // mNext is never reset, so after a stop and start the colours continue where they left
            // off.
            sendColor(COLORS[mNext++ % COLORS.length]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
