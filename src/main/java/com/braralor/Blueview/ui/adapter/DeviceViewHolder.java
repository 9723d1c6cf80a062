package com.braralor.Blueview.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.Blueview.R;

/**
 * Holder for view_device_details_item. The three ids must exist in any layout inflated with it.
 */
public class DeviceViewHolder extends RecyclerView.ViewHolder {

    public ImageView mDeviceIcon;
    public TextView mDeviceName;
    public LinearLayout mClickArea;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        mDeviceIcon = (ImageView) itemView.findViewById(R.id.iv_device_icon);
        mDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        // The whole itemView gets the plain click and the long press; mClickArea is the tile inside.
        mClickArea = (LinearLayout) itemView.findViewById(R.id.llayout_click_area);

    }

}
