/*
 * Shows the group and device rows of ExLinearAdapter, filled with seven virtual lights. When the
 * view is created it saves MeshAppState.deviceBeans, puts virtualLights() there in its place and,
 * after the first layout, passes that array to the adapter; onDestroy puts the saved array back.
 * Other code that reads deviceBeans while this fragment exists therefore sees the virtual lights.
 * Scroll state is recorded so notifyDataSetChanged only pushes data while the list is idle.
 */
package com.braralor.Blueview.ui.experience;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;

import unnamed.DeviceIconHelper;
import unnamed.DeviceInfo2;
import unnamed.MeshAppState;

public class ExDeviceListFragment extends BaseFragment {

    private ExLinearAdapter mLinearAdapter;

    private RecyclerView mShowRecyclerView;
    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so updates are accepted before any scroll.
     */
    private int mCurrState;
    /**
     * The lights deviceBeans held before this page put its virtual ones there; the control
     * screens look the virtual lights up in deviceBeans.
     */
    private SparseArray<DeviceInfo2> mRealDevices;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_virtual_device_list,
                container, false);
        mShowRecyclerView = contentView.findViewById(R.id.show_data);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLinearAdapter = new ExLinearAdapter(getActivity());
        mShowRecyclerView.setAdapter(mLinearAdapter);
        // Only the scroll state is recorded; onScrolled does nothing beyond super.
        mShowRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCurrState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The save must come before the replacement, or the real devices could not be restored in
        // onDestroy.
        mRealDevices = MeshAppState.deviceBeans;
        MeshAppState.deviceBeans = virtualLights();
        // The device row is bound by the first layout; the lights are handed on after it.
        mShowRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Reads deviceBeans when it runs, which by then holds the virtual lights.
                notifyDataSetChanged(MeshAppState.deviceBeans);
            }
        });
        return contentView;
    }

    /**
     * One switched-on light of each kind the control screen tells apart, channels 0xA0 to 0xA6
     * at addresses 1 to 7.
     */
    private static SparseArray<DeviceInfo2> virtualLights() {
        SparseArray<DeviceInfo2> lights = new SparseArray<>();
        for (int address = 1; address <= 7; address++) {
            DeviceInfo2 light = new DeviceInfo2();
            light.meshAddress = address;
            // << binds tighter than |, so address 1 gives 0xA0 << 8 | 0xFF = 0xA0FF and address 7
            // gives 0xA6FF.
            light.deviceType = (0x9F + address) << 8 | 0xFF;
            // Names end in the address, such as prefix-3 for address 3.
            light.name = DeviceIconHelper.getDeviceNamePrefix(light.deviceType) + "-" + address;
            light.connectionStatus = ConnectionStatus.ON;
            light.brightness = 100;
            // Called after all fields are set, so it works from the final values.
            light.refresh();
            // Keyed by address, so the grid lists them in order 1 to 7.
            lights.put(address, light);
        }
        return lights;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void notifyDataSetChanged(final SparseArray<DeviceInfo2> devices) {
        // only refresh while the list is not scrolling
        if (mCurrState == RecyclerView.SCROLL_STATE_IDLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, because onDestroy may clear the adapter between
                    // posting and running.
                    if (mLinearAdapter == null) return;
                    mLinearAdapter.refreshData(devices);
                }
            });
        }
    }

    /**
     * Passes through to the adapter; nothing happens once it is cleared.
     */
    public void refreshGroup() {
        if (mLinearAdapter != null)
            mLinearAdapter.refreshGroup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter turns any queued refresh into a no-op.
        mLinearAdapter = null;
        MeshAppState.deviceBeans = mRealDevices;
    }
}
