/*
 * Gives every page toasts that go through the application context and the main looper, and one
 * non-cancellable loading dialog built on first use. onDestroy dismisses the dialog.
 */
package com.braralor.Blueview.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Base of every page. Toasts use the application context and the main thread, so they still work
 * from SDK callbacks and after the page has been detached.
 */
public class BaseFragment extends Fragment {
    /**
     * One main-thread handler shared by all pages.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Context mAppContext;
    private Dialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept after detach, so toasts still show once the page has left its activity.
        mAppContext = context.getApplicationContext();
    }

    public void showToast(String text) {
        showToast(text, false);
    }

    public void showToast(int resId) {
        // Before the first attach the resource toast is dropped.
        if (mAppContext != null) {
            showToast(mAppContext.getString(resId), false);
        }
    }

    /** isLong picks the long toast duration. */
    public void showToast(final String text, final boolean isLong) {
        // Copied to a local so the posted runnable uses the context read at call time.
        final Context context = mAppContext;
        if (context == null) {
            return;
        }
        // Always posted, so even a main-thread call shows its toast on a later loop pass.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null context shows nothing.
     */
    public void showDialog(Context context) {
        if (context == null) {
            return;
        }
        // Built with the first context passed and reused afterwards; later contexts are ignored.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).create();
        }
        mLoadingDialog.show();
    }

    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing.
        dismiss();
        super.onDestroy();
    }
}
