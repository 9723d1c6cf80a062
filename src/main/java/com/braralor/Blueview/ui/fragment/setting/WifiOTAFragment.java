/*
 * Runs a firmware update for the device whose id arrives in the host activity's "net_id" intent
 * extra. The start button creates an ITuyaOta through TuyaOta.newOtaInstance, attaches
 * mIOtaListener and starts the update. The listener's progress, success and failure callbacks
 * update the button and the round progress bar on the UI thread. isSuccess links the listener and
 * the button: once it is set, the next tap finishes the activity instead of starting again.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tuya.smart.sdk.TuyaOta;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.views.RoundProgressBar;

import unnamed.BlueMeshManager;
import unnamed.MeshAppState;

public class WifiOTAFragment extends BaseFragment {
    private Button mBtnStartOta;
    private TextView mTvDevName;
    private RoundProgressBar mRoundProgress;
    /**
     * This is read once in onCreateView and is null if the intent has no "net_id" extra.
     */
    private String mSubDevId;
    private ITuyaOta mTuyaOta;
    /**
     * Only onSuccess sets this and nothing resets it, so once an update succeeds this screen never
     * starts another.
     */
    private boolean isSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_ota, container, false);
        mSubDevId = getActivity().getIntent().getStringExtra("net_id");
        mBtnStartOta =  view.findViewById(R.id.startOta);
        mRoundProgress =  view.findViewById(R.id.gateway_ota_progress);
        mTvDevName =  view.findViewById(R.id.device_name);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mBtnStartOta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSuccess) {
                    getActivity().finish();
                    return;
                }
                // Each start, including a retry, makes a new OTA instance and releases the one
                // before. The listener is set before startOta so early callbacks are not lost.
                if (mTuyaOta != null)
                    mTuyaOta.onDestroy();
                mTuyaOta = TuyaOta.newOtaInstance(mSubDevId);
                mTuyaOta.setOtaListener(mIOtaListener);
                // Clicks stay off while the update runs, and only onSuccess or onFailure turns
                // them back on.
                mBtnStartOta.setClickable(false);
                mTuyaOta.startOta();
                mBtnStartOta.setText(getString(R.string.request_data));
                // The bar text is reset to 0% in green before any callback arrives.
                mRoundProgress.setText("0%", getActivity().getResources().getColor(R.color.ios_green_color));
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTuyaOta != null)
            mTuyaOta.onDestroy();
    }

    /**
     * Each callback applies its view changes inside runOnUiThread and schedules delayed label
     * changes through MeshAppState.mainHandler.
     */
    IOtaListener mIOtaListener = new IOtaListener() {

        @Override
        public void onSuccess(int type) {
            isSuccess = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnStartOta.setText(getActivity().getString(R.string.success));
                    mRoundProgress.setProgress(100);
                    mBtnStartOta.setClickable(true);
                }
            });
            // BlueMeshManager is told the update finished on the callback's own thread, outside
            // the UI runnable.
            BlueMeshManager.getInstance().finishOta();
            // After 1000 ms the bar text switches from the percentage to the success label, if
            // the screen is still there.
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        mRoundProgress.setText(getString(R.string.success), getResources().getColor(R.color.ios_green_color));
                }
            }, 1000);
        }

        @Override
        public void onFailure(int type, String code, String error) {
            // The toast is raised before the UI runnable; the bar then resets to 0 and the button
            // turns into a retry that starts a fresh OTA instance.
            showToast(error);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRoundProgress.setProgress(0);
                    mBtnStartOta.setText(getActivity().getString(R.string.retry));
                    mBtnStartOta.setClickable(true);
                }
            });
            // This uses the same 1000 ms delay as success, here replacing the bar text with the
            // fail label in red; isAdded stops it from touching resources after the fragment is
            // removed.
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        mRoundProgress.setText(getString(R.string.fail),
                                getResources().getColor(R.color.ios_red_color));
                }
            }, 1000);
        }

        @Override
        public void onProgress(int type, final int progress) {
            // Every progress report also sets the button to the updating label, which replaces the
            // request_data text set at the start.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnStartOta.setText(getActivity().getString(R.string.updating));
                    mRoundProgress.setProgress(progress);
                }
            });
        }
    };
}
