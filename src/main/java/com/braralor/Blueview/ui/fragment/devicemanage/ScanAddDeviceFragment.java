/*
 * Finds mesh lights one at a time, adds each to the current mesh, and shows the devices added so
 * far in a grid. A delayed scan reports a device, and onLeScan picks a mesh address for it and
 * asks TelinkLightService to update it with the mesh credentials. A later status event then
 * registers the device with the cloud mesh through MeshAppState.blueMesh, stores it locally, syncs
 * its form and renames it, and most branches end by scheduling the next scan. mDeviceSparseArray
 * backs both the grid adapter and the success counter. MeshAppState.deviceBeans is the shared map
 * that the free-address search reads and that this code adds to or removes from. Event listeners
 * and the Bluetooth receiver are registered in onCreateView and released in onDestroy.
 */
package com.braralor.Blueview.ui.fragment.devicemanage;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.SynDevFormListener;
import com.braralor.Blueview.views.MultiScrollNumber;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.DeviceStatusEvent;
import unnamed.LeScanEvent;
import unnamed.MeshErrorEvent;
import unnamed.ScanParameters;
import unnamed.MeshUpdateParams;
import unnamed.ConnectParamsBuilder;
import unnamed.DeviceStore;
import unnamed.DeviceSyncManager;
import unnamed.MeshAppState;
import unnamed.DeviceStateBean;
import unnamed.DeviceInfo2;
import unnamed.SubTypeBean;
import unnamed.DeviceIconHelper;
import unnamed.DeviceAddressFormatter;
import unnamed.DeviceTypeHelper;
import unnamed.AccountInfoStore;
import unnamed.DelayedTaskScheduler;
import unnamed.AlarmUtils;
import unnamed.AppContextProvider;
import unnamed.DayNightCommands;

/**
 * Receives events as the EventListener registered in onCreateView; performed dispatches them by
 * type string.
 */
public class ScanAddDeviceFragment extends BaseFragment implements EventListener<String> {
    private DeviceAdapter adapter;
    private Mesh mMesh;
    private View mBackView;
    private TextView mCurrStatus;
    /**
     * Devices added on this screen, keyed by mesh address; a SparseArray keeps its keys sorted, so
     * grid positions follow ascending key.
     */
    private SparseArray<DeviceInfo2> mDeviceSparseArray = new SparseArray<>();
    /**
     * Address chosen for the device from the latest scan hit; -1 means no free address and closes
     * the screen. The value is kept between scan events, so a hit whose productUUID matches no
     * branch in onLeScan reuses the previous value, starting from 0.
     */
    private volatile int mMeshAddress;
    private MultiScrollNumber mMultiScrollNumber;
    /**
     * Every scanned device with a non-empty MAC, keyed by macAddress; status events look it up by
     * MAC to read validMacAddress, productUUID and meshUUID. Scanning the same MAC again replaces
     * the entry.
     */
    private HashMap<String, DeviceInfo> mAllDevice = new HashMap<>();
    private OkHttpClient mOkHttpClient;
    /**
     * Counts additions that found key 0xff already taken in mDeviceSparseArray; addNewDevice uses
     * it to place later address-255 devices at offset keys.
     */
    private int mCtrCount;
    /**
     * Reacts to the adapter turning on or off. STATE_ON puts the service into idle mode and
     * schedules a scan after 100; STATE_OFF only updates the status text. The default extra of 0
     * matches neither case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        TelinkLightService.Instance().idleMode(true);
                        startScan(100);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        mCurrStatus.setText(getString(R.string.ble_close));
                        break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mMesh is read here first; startScan reads it again each time a scan actually runs.
        View view = View.inflate(getActivity(), R.layout.activity_scan_device, null);
        mMesh = MeshAppState.getInstance().getCurrentMesh();
        mBackView = view.findViewById(R.id.ll_back_view);
        mCurrStatus = view.findViewById(R.id.current_status);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Five event types are registered, but performed handles only four; EVENT_UPDATE_COMPLETED
        // matches no case and is ignored.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMultiScrollNumber = view.findViewById(R.id.add_device_success_num);
        // Marks the app busy while this screen is alive; onDestroy sets it back to false.
        MeshAppState.busy = true;
        adapter = new DeviceAdapter();
        // Registered on the host activity, so it must be unregistered from that same activity,
        // which onDestroy does.
        registerReceiver();
        ((GridView) view.findViewById(R.id.list_devices)).setAdapter(adapter);
        BluetoothAdapter mBluetoothAdapter = LeBluetooth.getInstance().getAdapter(getActivity());
        //开启蓝牙
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // Only asks the system to enable Bluetooth; no scan starts here. Scans come from
            // onResume and, once the adapter reports STATE_ON, from mReceiver.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
        }
        return view;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.setPriority(999);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first scan of the screen is scheduled here, 500 after the fragment resumes, and
        // again on every later resume.
        startScan(500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setup from onCreateView: the busy flag, the event listeners and then the
        // receiver.
        MeshAppState.busy = false;
        SmartMeshApplication.getApp().removeEventListener(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * The status text changes immediately, but the scan runs only after the delay. The mesh is
     * re-read when the task runs. With no mesh nothing scans and the text stays at "search".
     */
    private void startScan(int delay) {
        mCurrStatus.setText(getString(R.string.search));
        DelayedTaskScheduler.getInstance().postDelayed(new Runnable() {
            public void run() {
                if (MeshAppState.getInstance().hasNoMesh()) {
                    return;
                }
                mMesh = MeshAppState.getInstance().getCurrentMesh();
                // The factory name is set both as the mesh name and as the out-of-mesh name, so
                // only that one name is searched for.
                ScanParameters scanParameters = ScanParameters.create();
                scanParameters.setMeshName(mMesh.factoryName);
                scanParameters.setOutOfMeshName(mMesh.factoryName);
                // A scan lasts at most 10 seconds; when it times out, onLeScanTimeout asks whether
                // to keep adding.
                scanParameters.setTimeoutSeconds(10);
                scanParameters.setActiveScan(true);
                TelinkLightService.Instance().startScan(scanParameters);
            }
        }, delay);
    }

    /**
     * Handles one scan hit: records it in mAllDevice, picks a mesh address from productUUID and
     * meshUUID, and passes the device to updateMesh along with the mesh's factory name and
     * password and its localName and password. The outcome is handled later by
     * onDeviceStatusChanged.
     */
    private void onLeScan(LeScanEvent event) {
        mCurrStatus.setText(getString(R.string.find_device));
        DeviceInfo deviceInfo = event.getDeviceInfo();
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.macAddress)) {
            mAllDevice.put(deviceInfo.macAddress, deviceInfo);
        }
        if (deviceInfo != null) {
            // For productUUID 0x04, meshUUIDs 49152 and 49153 get address 0xff, and any other
            // meshUUID takes a free address from MeshAppState.deviceBeans, cut to its low byte.
            // productUUID 0x20 always gets 0xff.
            if (deviceInfo.productUUID == 0x04) {
                switch (deviceInfo.meshUUID) {
                    case 49152:
                    case 49153:
                        mMeshAddress = 0xff;
                        break;
                    default:
                        mMeshAddress = AlarmUtils.findFreeAddress(MeshAppState.deviceBeans);
                        // The -1 sentinel is left unmasked so that the check below can still see
                        // it; masking it would yield 255, since -1 & 0xff is 255.
                        if (mMeshAddress != -1) mMeshAddress &= 0xff;
                        break;
                }
            } else if (deviceInfo.productUUID == 0x20) {
                mMeshAddress = 0xff;
            }

        }
        // Also reached with a null deviceInfo, and then the address left over from an earlier hit
        // is the one checked.
        if (mMeshAddress == -1) {
            showToast("sorry,you had 256 device,can not add anymore", false);
            getActivity().finish();
            return;
        }
        MeshUpdateParams param = ConnectParamsBuilder.createMeshUpdateParams();
        param.setFactoryName(mMesh.factoryName);
        param.setFactoryPassword(mMesh.factoryPassword);
        param.setLocalName(mMesh.localName);
        param.setPassword(mMesh.password);
        if (deviceInfo != null) {
            // The chosen address is written onto the scanned DeviceInfo itself before that object
            // is placed into param.
            deviceInfo.meshAddress = mMeshAddress & 0xFF;
        }
        param.setDeviceInfo(deviceInfo);
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().updateMesh(param);
    }

    /**
     * Builds the continue-adding dialog. The button roles are swapped relative to their ids:
     * okButton is labelled no and closes the activity, while cancelButton is labelled yes and
     * scans again at once.
     */
    private void onLeScanTimeout(LeScanEvent event) {
        mCurrStatus.setText(getString(R.string.Done));
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog).create();
        // A dialog that was just created is not yet showing, so it is shown here; setContentView
        // below then runs on a window that already exists.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        //设置窗口的内容页面
        window.setContentView(R.layout.custom_dialog_view);
        Button okButton = (Button) window.findViewById(R.id.add_new_device_ok);
        Button cancelButton = (Button) window.findViewById(R.id.add_new_device_cancel);
        TextView message = (TextView) window.findViewById(R.id.custom_dialog_tip_message);
        message.setText(getResources().getString(R.string.continue_add));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(0);
                dialog.dismiss();
            }
        });
        okButton.setText(getString(R.string.no));
        cancelButton.setText(getString(R.string.yes));
    }

    /**
     * Only statuses 10 and 12 are acted on, and any other status is ignored. Status 10 with a MAC
     * registers the device in the cloud, or stores it only locally when its address is 255. Status
     * 10 without a MAC, and status 12, count as a failure and rescan after 1000.
     */
    private void onDeviceStatusChanged(DeviceStatusEvent event) {
        final DeviceInfo info = event.getDeviceInfo();
        switch (info.status) {
            case 10:
                if (info.macAddress != null && !TextUtils.isEmpty(info.macAddress)) {

                    // Devices at address 255 get no cloud registration; they are stored locally
                    // only, with no sub device id, and the scan goes on.
                    if (info.meshAddress != 255) {
                        // Reads the entry that onLeScan stored under this MAC; the lowercased
                        // validMacAddress forms the sub device id after the "we01" prefix.
                        final String mac = mAllDevice.get(info.macAddress).validMacAddress.toLowerCase();
                        // Registration passes the formatted mesh address, a product id derived
                        // from meshUUID, and version "1.0"; on success the flow continues in
                        // addNewDevice.
                        MeshAppState.blueMesh.addSubDev("we01" + mac, DeviceAddressFormatter.format(info.meshAddress), DeviceTypeHelper.toProductId(mAllDevice.get(info.macAddress).meshUUID), "1.0", new IAddSubDevCallback() {
                            @Override
                            public void onSuccess(BlueMeshSubDevBean blueMeshSubDevBean) {
                                // Records through AccountInfoStore that a device was added, before
                                // the device is stored.
                                AccountInfoStore.setDeviceAdded(true);
                                addNewDevice(blueMeshSubDevBean, info);
                            }

                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                                // On failure, local traces for this address are undone: its
                                // day/night schedule and any deviceBeans entry, so the address is
                                // no longer held in deviceBeans.
                                DayNightCommands.clearDeviceSchedule(info.meshAddress);
                                if (MeshAppState.deviceBeans.get(info.meshAddress) != null) {
                                    MeshAppState.deviceBeans.remove(info.meshAddress);
                                }
                                // When the callback arrives after the fragment is detached, the
                                // cleanup above still runs, but no text is set and no rescan
                                // follows, since getString needs an attached fragment.
                                if (getActivity() == null) return;
                                mCurrStatus.setText(getString(R.string.add_dev_fail));
                                startScan(1000);
                            }
                        });
                    } else {
                        addNewDevice(null, info);
                    }
                } else {
                    // The same cleanup as the cloud error path, but here the rescan is scheduled
                    // before the text is set, and there is no detach check.
                    DayNightCommands.clearDeviceSchedule(info.meshAddress);
                    startScan(1000);
                    if (MeshAppState.deviceBeans.get(info.meshAddress) != null) {
                        MeshAppState.deviceBeans.remove(info.meshAddress);
                    }
                    mCurrStatus.setText(getString(R.string.add_dev_fail));
                }
                break;
            case 12:
                startScan(1000);
                mCurrStatus.setText(getString(R.string.add_dev_fail));
                break;

            default:
                break;
        }
    }

    /**
     * Builds the DeviceInfo2 record for an added device, puts it in MeshAppState.deviceBeans and
     * mDeviceSparseArray, and persists it. It then continues in one of two ways: with no sub
     * device it refreshes the grid and rescans; otherwise it syncs the device form, which type
     * 49408 skips, and then renames the device.
     */
    private void addNewDevice(BlueMeshSubDevBean subDevBean, DeviceInfo info) {
        DeviceInfo2 device = new DeviceInfo2();
        device.name = "light";
        device.firmwareVersion = info.firmwareRevision;
        // Counts collisions at key 0xff. The first 255 device finds no key, so mCtrCount stays 0
        // and its key is 255. The second finds the key, raises the count to 1 and still uses key
        // 255, replacing the first. The third raises the count to 2 and uses key 257, and the
        // fourth uses 258.
        if (mDeviceSparseArray.get(0xff) != null) {
            mCtrCount++;
        }
        device.meshAddress = info.meshAddress;
        // Default type for the case where the scanned entry is missing; every branch below sets
        // the type again.
        device.deviceType = 41215;
        device.meshAddress = info.meshAddress & 0xFF;
        if (mAllDevice.get(info.macAddress) != null) {
            if (mAllDevice.get(info.macAddress).productUUID == 0x20) {
                // For productUUID 0x20, meshUUIDs 529 and 4354 are stored as type 49152, and any
                // other meshUUID becomes the type unchanged. For mesh address 5, the name is the
                // type's prefix followed by "-5".
                if (mAllDevice.get(info.macAddress).meshUUID == 529
                        || mAllDevice.get(info.macAddress).meshUUID == 4354) {
                    device.deviceType = 49152;
                } else {
                    device.deviceType = mAllDevice.get(info.macAddress).meshUUID;
                }
                device.name = DeviceIconHelper.getDeviceNamePrefix(device.deviceType) + "-" + device.meshAddress;
            } else {
                device.deviceType = mAllDevice.get(info.macAddress).meshUUID;
                device.name = DeviceIconHelper.getDeviceNamePrefix(device.deviceType) + "-" + device.meshAddress;
            }
            device.connectionStatus = ConnectionStatus.OFF;
            // save() runs before devId, groups and state are set, while DeviceStore.saveDevice
            // further down runs after all of them.
            device.save();
        } else {
            device.deviceType = 41215;
            device.name = "light";
            device.connectionStatus = ConnectionStatus.OFF;
            device.save();
        }
        if (device.deviceType == 49408) {
            DayNightCommands.applyDeviceSchedule(device.meshAddress);
        }
        // Added to the shared map under the real address even when its grid key below is offset;
        // an address-255 device replaces any earlier one in this map.
        MeshAppState.deviceBeans.put(device.meshAddress, device);
        // An empty string when there is no cloud sub device, which is the case for address 255.
        device.devId = subDevBean == null ? "" : subDevBean.getDevId();
        if (device.meshAddress == 255) {
            if (mCtrCount >= 2) {
                mDeviceSparseArray.put(device.meshAddress + mCtrCount, device);
            } else {
                mDeviceSparseArray.put(device.meshAddress, device);
            }
        } else {
            mDeviceSparseArray.put(device.meshAddress, device);
        }
        device.groups = new SparseArray<>();
        device.state = new DeviceStateBean();
        mCurrStatus.setText(R.string.success_add_a_device);
        DeviceStore.getInstance().saveDevice(device);
        // The counter shows the number of grid entries, so a replaced 255 entry does not add to
        // it.
        mMultiScrollNumber.setNumber(mDeviceSparseArray.size());
        if (subDevBean == null) {
            // Refreshed directly here; the rename path posts its refresh through mainHandler
            // instead.
            adapter.notifyDataSetChanged();
            startScan(1000);
        } else {
            if (device.deviceType != 49408) {
                SubTypeBean subTypeBean = new SubTypeBean();
                // Only the low byte of the type is sent: 49152 (0xC000) gives 0, and 41215
                // (0xA0FF) gives 0xFF.
                subTypeBean.subType = device.deviceType & 0xff;
                subTypeBean.deviceAddress = device.meshAddress;
                // Only onSuccess() continues to rename. onFail toasts and rescans without a
                // rename.
                DeviceSyncManager.getInstance().syncDeviceForm(AppContextProvider.getAppContext(), new SynDevFormListener() {
                    @Override
                    public void onSuccess(SparseArray<SubTypeBean> sparseArray) {

                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (getActivity() == null) return;
                        showToast(errorMsg);
                        startScan(1000);
                    }

                    @Override
                    public void onSuccess() {
                        rename(device);
                    }
                });
            } else {
                // Type 49408 skips the form sync and goes straight to rename; its schedule was
                // already applied above.
                rename(device);
            }
        }
    }

    /**
     * Both outcomes refresh the grid through MeshAppState.mainHandler and rescan after 1000. A
     * detached fragment neither refreshes nor rescans.
     */
    private void rename(final DeviceInfo2 device) {
        // Renames the cloud sub device, found by devId, to the name built in addNewDevice.
        MeshAppState.blueMesh.renameMeshSubDev(device.devId, device.name, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                if (getActivity() != null) {
                    showToast(error);
                    MeshAppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    startScan(1000);
                }
            }

            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                MeshAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                startScan(1000);
            }
        });
    }

    /**
     * Every mesh error shows the restart message both in the status line and in a platform dialog,
     * and a new dialog is built for each error event.
     */
    private void onMeshEvent(MeshErrorEvent event) {
        mCurrStatus.setText("Please restart the bluetooth");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Please restart the bluetooth").show();
    }

    /**
     * Each cast relies on the service sending the matching event class for its type string; a
     * mismatch would throw ClassCastException.
     */
    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                this.onLeScan((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                this.onLeScanTimeout((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceStatusEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshEvent((MeshErrorEvent) event);
                break;
        }
    }

    /**
     * Grid adapter that reads directly from mDeviceSparseArray; the grid changes only when
     * notifyDataSetChanged is called after an addition.
     */
    class DeviceAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getDevice(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public int getCount() {
            return mDeviceSparseArray.size();
        }

        public DeviceInfo2 getDevice(int position) {
            // The position is an index into the sorted keys, not a mesh address: keys 3, 255 and
            // 257 give positions 0, 1 and 2.
            return mDeviceSparseArray.valueAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is passed in; the holder kept in the
            // view's tag avoids repeating findViewById on reuse.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.device_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceInfo2 device = getDevice(position);
            holder.name.setText(device.name);
            holder.icon.setImageResource(DeviceIconHelper.getIconResId(device));
            return convertView;
        }

    }

    /**
     * Holds one row's views so they can be reused through the view tag; its private constructor is
     * still reachable from the enclosing class.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView name;

        private ViewHolder() {}
    }

    /**
     * The OkHttpClient is created on first use and reused afterwards; enqueue sends the GET
     * asynchronously, so this method returns at once and the result goes to the callback.
     */
    private void submitGatewayMACAddress(String macAddress) {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        String url = "http://api.example:8000/app/mac?op=1000&mac=" + macAddress;
        Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }
}
