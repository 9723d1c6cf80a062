/*
 * Gives every screen the saved language, a toast that works from any thread and one
 * non-cancellable loading dialog built on first use. onDestroy dismisses that dialog, so it never
 * outlives its activity.
 */
package com.braralor.Blueview.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import unnamed.AlarmUtils;
import unnamed.LanguageConfig;

/**
 * Base of every screen: the language chosen in the settings, a toast that may be called from any
 * thread and one modal loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    /** By the saved language code, 1 to 4. */
    private static final String[] LANGUAGES = {"english", "chinese", "hongkong", "nederland"};
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved code picks the language by position, e.g. 2 gives "chinese"; a code outside 1
        // to 4 sets no language.
        int language = AlarmUtils.getInt(LanguageConfig.KEY, LanguageConfig.NAME);
        if (language >= 1 && language <= LANGUAGES.length) {
            AlarmUtils.setLanguage(getResources(), LANGUAGES[language - 1]);
        }
    }

    public void showToast(final String text) {
        // Posted through runOnUiThread, so a background callback may call it; the application
        // context lets the toast outlive the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showDialog() {
        // A finishing activity shows no dialog.
        if (isFinishing()) {
            return;
        }
        // The same dialog is reused, so repeated showDialog calls never stack dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false).create();
        }
        mLoadingDialog.show();
    }

    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity.
        dismiss();
        super.onDestroy();
    }
}
