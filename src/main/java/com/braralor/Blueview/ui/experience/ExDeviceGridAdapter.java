/*
 * Shows DeviceInfo2 entries as grid cells with an icon and a name. refreshData replaces the list
 * with the non-null values of a SparseArray in ascending key order; nothing shows before its first
 * call. Tapping a cell shakes its icon, flips the entry's status between ON and OFF in place,
 * calls refresh() and redraws. A long press opens SecondActivity with mesh_address, is_virtual
 * true and page_type 1, and adds brightness unless the device is OFFLINE.
 */
package com.braralor.Blueview.ui.experience;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.adapter.DeviceViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmUtils;
import unnamed.DeviceInfo2;

public class ExDeviceGridAdapter extends RecyclerView.Adapter {

    private final static String TAG = "ExDeviceGridAdapter";

    /**
     * Holds only non-null entries, because refreshData skips nulls.
     */
    private List<DeviceInfo2> mDeviceList;
    private Activity mContext;

    public ExDeviceGridAdapter(Activity context) {
        this.mContext = context;
        mDeviceList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_device_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

        final DeviceInfo2 deviceInfo = mDeviceList.get(position);
        if (deviceInfo == null) return;
        // These values are captured at bind time and read by both listeners. The full redraw after
        // a tap rebinds the cell, so the next tap sees the new status; without it a second tap
        // would read the old status and set the same value again.
        final ConnectionStatus status = deviceInfo.connectionStatus;
        final int meshAddress = deviceInfo.meshAddress;
        final int brightness = deviceInfo.brightness;

        deviceHolder.mDeviceIcon.setImageResource(deviceInfo.iconRes);
        deviceHolder.mDeviceName.setText(deviceInfo.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmUtils.shake(deviceHolder.mDeviceIcon);
                // Any status other than ON or OFF, such as OFFLINE, stays as it is, but refresh()
                // is still called.
                if (status == ConnectionStatus.ON) {
                    deviceInfo.connectionStatus = ConnectionStatus.OFF;
                } else if (status == ConnectionStatus.OFF) {
                    deviceInfo.connectionStatus = ConnectionStatus.ON;
                }
                // Runs after the new status is set and before the redraw, so the rebind reads the
                // entry as refresh() leaves it.
                deviceInfo.refresh();
                notifyDataSetChanged();
            }
        });

        // The long press is on mClickArea, not on the whole item; returning true consumes it.
        deviceHolder.mClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The two branches differ only in the brightness extra, which an OFFLINE device
                // does not send.
                if (status == ConnectionStatus.OFFLINE) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", meshAddress);
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", meshAddress);
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("brightness", brightness);
                    mContext.startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size; an empty list gives 0.
        if (mDeviceList == null || mDeviceList.size() == 0) return 0;
        return mDeviceList.size();
    }

    /**
     * A null array leaves the list and the grid unchanged. Otherwise the list is rebuilt: keys 3
     * and 1 give cells for 1 then 3.
     */
    public void refreshData(SparseArray<DeviceInfo2> devices) {
        if (devices == null) return;
        mDeviceList.clear();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo2 deviceInfo = devices.valueAt(i);
            if (deviceInfo != null)
                mDeviceList.add(deviceInfo);
        }
        notifyDataSetChanged();
    }
}
