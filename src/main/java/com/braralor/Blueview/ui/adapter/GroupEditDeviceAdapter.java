/*
 * Shows each device as a row with its name and icon from the view_device_edit_item layout. A click
 * on a row hands that row's device to an optional listener.
 */
package com.braralor.Blueview.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.R;

import java.util.List;

import unnamed.DeviceInfo2;

/**
 * Adapter over a DeviceInfo2 list for view_device_edit_item. The list is kept by reference, not
 * copied.
 */
public class GroupEditDeviceAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<DeviceInfo2> mDatas;
    /**
     * Optional; set through setOnItemClickListener. Clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public GroupEditDeviceAdapter(List<DeviceInfo2> mDatas, Activity mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read at bind time and captured by the click listener, so a click reports the device that
        // was bound to the row.
        final DeviceInfo2 device = mDatas.get(position);
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        deviceHolder.mDeviceName.setText(device.name);
        deviceHolder.mDeviceIcon.setImageResource(device.iconRes);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read live from the caller's list, so changes to that list show only after a notify call.
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the device of the row that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(DeviceInfo2 device);
    }

    /**
     * This inner holder, not the package's DeviceViewHolder, is the one onCreateViewHolder builds;
     * it looks up the edit-item view ids.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView mDeviceName;
        public ImageView mDeviceIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            mDeviceName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            mDeviceIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
        }
    }


}
