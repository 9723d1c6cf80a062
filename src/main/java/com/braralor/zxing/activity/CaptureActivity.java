package com.braralor.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * QR scan entry of the network list. That entry is hidden, so no scanner is built in: the screen
 * closes at once and returns no result.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
