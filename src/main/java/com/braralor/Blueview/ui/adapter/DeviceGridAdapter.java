/*
 * RecyclerView adapter for device tiles, read from the shared MeshAppState.deviceBeans, which is
 * keyed by mesh address. When the current mesh has the special net name checked throughout, only
 * non-offline devices are shown, from the copy mOnlineDevices; any other mesh shows the full
 * shared list. A tap toggles a scene-light switch or shows a hint. A long press opens a detail
 * page, or for a gateway asks GatewayManager for its data; requestSuccess then picks the page. The
 * constructor registers this adapter with GatewayManager, and release must be called to unregister
 * it.
 */
package com.braralor.Blueview.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.interfaces.RequestGatewayDataListener;

import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.DeviceInfo2;
import unnamed.GatewayManager;
import unnamed.MeshAppState;

public class DeviceGridAdapter extends RecyclerView.Adapter implements RequestGatewayDataListener {
    private static final String TAG = DeviceGridAdapter.class.getSimpleName();
    /**
     * Operation codes for refreshData(DeviceInfo2, int); any other value changes nothing.
     */
    public static final int ADD_DEV = 1;
    public static final int UPDATE_DEV = 2;
    public static final int DEL_DEV = 3;
    private Activity mContext;
    /**
     * Non-offline devices of MeshAppState.deviceBeans, keyed by mesh address. It is read only
     * while the current mesh has the special net name, and collectOnlineDevices rebuilds it.
     */
    private SparseArray<DeviceInfo2> mOnlineDevices;


    public DeviceGridAdapter(Activity activity) {
        mContext = activity;
        mOnlineDevices = new SparseArray<>();
        collectOnlineDevices();
        // Registers for gateway data results. They come back later through requestSuccess or
        // requestFail, until release.
        GatewayManager.getInstance().addListener(this);
    }

    /**
     * 把在线的设备从全设备列表中挑出来
     */
    private void collectOnlineDevices() {
        // Rebuilt from scratch each time. deviceBeans is read in index order, which for a
        // SparseArray is ascending key order, so each append adds at the end.
        mOnlineDevices.clear();
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            DeviceInfo2 deviceInfo = MeshAppState.deviceBeans.valueAt(i);
            if (deviceInfo.connectionStatus != ConnectionStatus.OFFLINE) {
                mOnlineDevices.append(deviceInfo.meshAddress, deviceInfo);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int meshAddress;
        final int devType;
        final int brightness;
        final ConnectionStatus status;
        final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        // Positions index the SparseArray through valueAt, so rows run in ascending mesh address.
        // Values are copied into finals, so the listeners below act on the state at bind time, not
        // at tap time.
        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
            status = mOnlineDevices.valueAt(position).connectionStatus;
            meshAddress = mOnlineDevices.valueAt(position).meshAddress;
            brightness = mOnlineDevices.valueAt(position).brightness;
            devType = mOnlineDevices.valueAt(position).deviceType;
            deviceHolder.mDeviceIcon.setImageResource(mOnlineDevices.valueAt(position).iconRes);
            deviceHolder.mDeviceName.setText(mOnlineDevices.valueAt(position).name);
        } else {
            status = MeshAppState.deviceBeans.valueAt(position).connectionStatus;
            meshAddress = MeshAppState.deviceBeans.valueAt(position).meshAddress;
            brightness = MeshAppState.deviceBeans.valueAt(position).brightness;
            devType = MeshAppState.deviceBeans.valueAt(position).deviceType;
            deviceHolder.mDeviceIcon.setImageResource(MeshAppState.deviceBeans.valueAt(position).iconRes);
            deviceHolder.mDeviceName.setText(MeshAppState.deviceBeans.valueAt(position).name);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shakes on every tap, before any check.
                AlarmUtils.shake(deviceHolder.mDeviceIcon);
                if (status == ConnectionStatus.OFFLINE) {
                    AlarmUtils.showToast(mContext.getString(R.string.offline_reminder));
                } else {
                    // Type codes are read from the high bits. For example 0xC105 >> 8 is 0xC1, the
                    // gateway case, and 0xA123 >> 12 is 0x0A, the scene-switch case. Since 0xC1xx
                    // >> 12 is 0xC, the two tests never both match.
                    if (devType >> 8 == 0xc1) {
                        AlarmUtils.showToast(mContext.getString(R.string.gateway_long_press_config));
                    } else if (devType >> 12 == 0x0a) {
                        // 情景灯软开关
                        if (status == ConnectionStatus.ON) {
                            // Sends the opposite of the bound status: ON turns the switch off and
                            // OFF turns it on. Any other non-offline status does nothing.
                            DayNightCommands.setSwitch(meshAddress, false);
                        } else if (status == ConnectionStatus.OFF) {
                            DayNightCommands.setSwitch(meshAddress, true);
                        }

                    } else {
                        AlarmUtils.showToast(mContext.getString(R.string.can_not_operation_device));
                    }
                }

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("Alarm_Data", "devType==" + devType);
                if (devType >> 8 == 0xc1) {
                    //网关
                    if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                        Toast.makeText(mContext, R.string.cant_configure_gateway, Toast.LENGTH_SHORT).show();
                        // This branch and the no-network branch return false, so the long press is
                        // reported as not consumed; the other branches return true.
                        return false;
                    } else {
                        // Without a network the gateway page opens at once with page_type 17. With
                        // a network the page is chosen later, in requestSuccess.
                        if (!NetworkUtil.isNetworkAvailable(mContext)) {
                            //没联网，直接打开网关页面
                            Intent intent = new Intent(mContext, SecondActivity.class);
                            intent.putExtra("mesh_address", meshAddress);
                            intent.putExtra("page_type", 17);
                            mContext.startActivity(intent);
                            return false;
                        } else {
                            //联网 - 请求网关数据，结果在回调中处理
                            GatewayManager.getInstance().requestGatewayData(meshAddress);
                            // The loading indicator is hidden again in requestSuccess or
                            // requestFail.
                            AlarmUtils.showLoading();
                        }
                    }
                } else if (devType >> 12 == 0x0a) {
                    //情景灯软开关
                    if (status == ConnectionStatus.OFFLINE) {
                        // An offline scene switch opens FourActivity page 2; an online one opens
                        // SecondActivity page 1 with its brightness.
                        Intent intent = new Intent(mContext, FourActivity.class);
                        intent.putExtra("mesh_address", meshAddress);
                        intent.putExtra("page_type", 2);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SecondActivity.class);
                        intent.putExtra("mesh_address", meshAddress);
                        intent.putExtra("page_type", 1);
                        intent.putExtra("brightness", brightness);
                        mContext.startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", meshAddress);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        // Returns 0 when the shared list is null or empty, even in the named mesh, before the
        // online copy is read.
        if (MeshAppState.deviceBeans != null && MeshAppState.deviceBeans.size() != 0) {
            if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                return mOnlineDevices.size();
            } else {
                return MeshAppState.deviceBeans.size();
            }
        }
        return 0;
    }

    public void refreshData() {
        // Only the named mesh needs its online copy rebuilt; the full list is read live.
        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
            collectOnlineDevices();
        }
        notifyDataSetChanged();
    }


    /**
     * 按操作类型刷新单个设备的列表项
     */
    public void refreshData(DeviceInfo2 info, int type) {
        // Positions come from indexOfValue, which compares values by reference, so info must be
        // the stored instance. ADD and UPDATE put it first, so its index is found.
        if (MeshAppState.deviceBeans != null) {
            int position;
            switch (type) {
                case ADD_DEV:
                    if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                        mOnlineDevices.put(info.meshAddress, info);
                        position = mOnlineDevices.indexOfValue(info);
                    } else {
                        // Outside the named mesh the shared MeshAppState.deviceBeans itself is
                        // changed, not a copy.
                        MeshAppState.deviceBeans.put(info.meshAddress, info);
                        position = MeshAppState.deviceBeans.indexOfValue(info);
                    }
                    notifyItemInserted(position);
                    break;
                case UPDATE_DEV:
                    if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                        // A device gone offline leaves the online-only list.
                        if (info.connectionStatus == ConnectionStatus.OFFLINE) {
                            refreshData();
                            break;
                        }
                        mOnlineDevices.put(info.meshAddress, info);
                        position = mOnlineDevices.indexOfValue(info);
                    } else {
                        MeshAppState.deviceBeans.put(info.meshAddress, info);
                        position = MeshAppState.deviceBeans.indexOfValue(info);
                    }
                    notifyItemChanged(position);
                    break;
                case DEL_DEV:
                    if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                        // The index is taken before removal, because removing shifts later
                        // positions. Removal itself is by mesh address.
                        position = mOnlineDevices.indexOfValue(info);
                        mOnlineDevices.remove(info.meshAddress);
                    } else {
                        position = MeshAppState.deviceBeans.indexOfValue(info);
                        MeshAppState.deviceBeans.remove(info.meshAddress);
                    }
                    notifyItemRemoved(position);
                    break;
            }
        }
    }

    /**
     * 获取网关数据
     */
    @Override
    public void requestSuccess(boolean isNewVersion, final int meshAddress) {
        AlarmUtils.hideLoading();
        // The device may have been removed while its gateway data was asked for.
        if (MeshAppState.deviceBeans.get(meshAddress) == null) {
            return;
        }
        // The version decides only when TelinkLightService reports a login and the device is not
        // offline. An old-version gateway then opens SecondActivity page 17; every other case
        // opens FourActivity page 3.
        if (TelinkLightService.Instance().isLogin() && MeshAppState.deviceBeans.get(meshAddress).connectionStatus != ConnectionStatus.OFFLINE) {
            if (isNewVersion) {
                Intent intent = new Intent(mContext, FourActivity.class);
                intent.putExtra("mesh_address", meshAddress);
                intent.putExtra("page_type", 3);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, SecondActivity.class);
                intent.putExtra("mesh_address", meshAddress);
                intent.putExtra("page_type", 17);
                intent.putExtra("gateway_type", 0);
                mContext.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(mContext, FourActivity.class);
            intent.putExtra("mesh_address", meshAddress);
            intent.putExtra("page_type", 3);
            mContext.startActivity(intent);
        }
    }


    /**
     * Called when the list's screen is destroyed: gateway results no longer come here.
     */
    public void release() {
        // Pairs with the addListener call in the constructor.
        GatewayManager.getInstance().removeListener(this);
    }

    @Override
    public void requestFail(String errorCode) {
        // A failed request only hides the loading indicator; no page opens and errorCode is not
        // shown.
        AlarmUtils.hideLoading();
    }

    public void requestSuccess(boolean isNewVersion) {
    }
}
