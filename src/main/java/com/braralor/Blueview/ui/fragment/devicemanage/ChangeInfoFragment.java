/*
 * Shows and edits one mesh device's settings screen: its name, firmware version, membership in
 * four key groups, and deletion. The device is chosen by the mesh address in the host activity's
 * intent and read from the shared MeshAppState.deviceBeans map, which this fragment also updates
 * and persists through DeviceStore. Group membership and firmware arrive later as application
 * events, registered in onCreateView and dropped in onDestroy, and performed filters them by
 * source address before touching the view. Deleting a device with a cloud id first takes it out of
 * each group that holds it, one group at a time. Outside the local mesh it then removes the sub
 * device through blueMesh, and deleteCtrl finally drops the local record and closes every activity
 * except the main one.
 */
package com.braralor.Blueview.ui.fragment.devicemanage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.SynDevFormListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.AppContextProvider;
import unnamed.DayNightCommands;
import unnamed.DeviceInfo2;
import unnamed.DeviceStore;
import unnamed.DeviceSyncManager;
import unnamed.GroupBean;
import unnamed.GroupStorage;
import unnamed.LightEvent;
import unnamed.BlueMeshManager;
import unnamed.MeshAppState;
import unnamed.SubTypeBean;

/**
 * Serves as the click handler for the back view only and as the receiver for the string-typed
 * application events registered in onCreateView.
 */
public class ChangeInfoFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private View mBackView;
    private TextView mShowDeviceFirmware;
    private TextView mBtnDeleteDevice;
    private ImageView mIvCtrlKeyOne, mIvCtrlKeyTwo, mIvCtrlThree, mIvCtrlFour;
    private View mOtaView;
    private SmartMeshApplication mApp;
    private DeviceInfo2 mCurrDev;
    private int meshAddress;
    private RelativeLayout mRlChangeDeviceName;
    private TextView mTvDeviceName;
    /**
     * One flag per key, true while the device is taken to be in that key's group. Group replies
     * set them, taps flip them, and setKeyView reads them to pick each icon.
     */
    private boolean mBelongKeyOne, mBelongKeyTwo, mBelongKeyThree, mBelongKeyFour;
    /**
     * Written on the thread that delivers the firmware event and read later inside the
     * runOnUiThread task, so it must be set before that task is posted.
     */
    private float mCurrVersion;
    private RelativeLayout mRlDeleteRemind;
    private TextView mTvIknow;
    /**
     * Keyed by group localId and holding only the groups whose deviceAddresses contain this
     * device. It is cleared and rebuilt on each deleteDevInGroup call and then walked by
     * startDelete.
     */
    private SparseArray<GroupBean> mDeleteGroupArray = new SparseArray<>();
    /**
     * Index into mDeleteGroupArray of the group startDelete is currently removing the device from.
     */
    private int position;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_change_info, null);
        mApp = (SmartMeshApplication) getActivity().getApplication();
        initView(view);
        // 0xffff is used when the intent carries no address; the lookups below then use that key.
        meshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        if (MeshAppState.deviceBeans.get(meshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
            mRlDeleteRemind.setVisibility(View.VISIBLE);
        } else {
            mRlDeleteRemind.setVisibility(View.GONE);
        }

        // These registrations happen before queryGroups is sent, so the group reply can reach
        // performed. They are undone in onDestroy.
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        initListener();

        //get all controlled group
        DayNightCommands.queryGroups(meshAddress);
        // mCurrDev is read only later, by click handlers, onResume and the delete chain, so
        // assigning it after initListener is enough.
        mCurrDev = MeshAppState.deviceBeans.get(meshAddress);
        return view;
    }

    private void initListener() {
        mRlChangeDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });
        mOtaView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        // Each key tap flips its flag first and then sends add or remove with that flag's new
        // value, updating the icon at once without waiting for any reply. Keys one to four use the
        // values 32769 to 32772 in that order.
        mIvCtrlKeyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyOne = !mBelongKeyOne;
                if (mBelongKeyOne) {
                    DayNightCommands.addDeviceToGroup(meshAddress, 32769);
                    mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    DayNightCommands.removeDeviceFromGroup(meshAddress, 32769);
                    mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });
        mIvCtrlKeyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyTwo = !mBelongKeyTwo;
                if (mBelongKeyTwo) {
                    DayNightCommands.addDeviceToGroup(meshAddress, 32770);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    DayNightCommands.removeDeviceFromGroup(meshAddress, 32770);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyThree = !mBelongKeyThree;
                if (mBelongKeyThree) {
                    DayNightCommands.addDeviceToGroup(meshAddress, 32771);
                    mIvCtrlThree.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    DayNightCommands.removeDeviceFromGroup(meshAddress, 32771);
                    mIvCtrlThree.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });
        mIvCtrlFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyFour = !mBelongKeyFour;
                if (mBelongKeyFour) {
                    DayNightCommands.addDeviceToGroup(meshAddress, 32772);
                    mIvCtrlFour.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    DayNightCommands.removeDeviceFromGroup(meshAddress, 32772);
                    mIvCtrlFour.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        // The back view goes through this fragment's own onClick instead of an inner listener.
        mBackView.setOnClickListener(this);
        mBtnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDevDialog();
            }
        });
        // Only hides the offline reminder panel; it sends no command.
        mTvIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlDeleteRemind.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs its checks in this order: the fragment is still attached, no reserved phrase, not
     * empty, at most 16 bytes, not used by any device or group, and, outside the local mesh, the
     * device has a cloud id. The first check that fails shows its toast and leaves the dialog
     * open.
     */
    private void saveName(final String name, final AlertDialog dialog) {
        if (!isAdded()) {
            return;
        }

        // A name containing any of these four fixed phrases is refused, even as part of a longer
        // name.
        if (name.contains("全部设备") || name.contains("所有设备") | name.contains("全部灯") | name.contains("所有灯")) {
            showToast(R.string.all_device_name_reminder);
            return;
        }

        // The confirm handler trims the input, so a name of only spaces arrives here empty and is
        // refused.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_can_not_null));
            return;
        }
        // String.getBytes uses the platform charset, which is UTF-8 on Android, so the limit
        // counts bytes, not characters. "Kitchen Light 01" is 16 bytes and passes, while "Kitchen
        // Light 001" is 17 and is refused. A CJK character takes three bytes, so five fit but six
        // do not.
        if (name.getBytes().length > 16) {
            showToast(getString(R.string.name_too_long));
            return;
        }

        // Device names and group names share one namespace, so a device cannot take the name of
        // any group.
        if (DeviceStore.getInstance().isNameUsed(name) || GroupStorage.getInstance().isGroupNameUsed(name)) {
            showToast(R.string.name_exist);
            return;
        }

        // The sub device id is required for the cloud rename; the local mesh renames locally.
        if (!MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife") && TextUtils.isEmpty(MeshAppState.deviceBeans.get(meshAddress).devId)) {
            showToast("unknowDevice");
            return;
        }

        // On the local mesh the rename is applied and saved at once. Otherwise the same steps run
        // only in the onSuccess callback, and onError shows the message and closes the dialog with
        // the old name left in place.
        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")){
            mTvDeviceName.setText(name);
            if (MeshAppState.deviceBeans.get(meshAddress) != null) {
                MeshAppState.deviceBeans.get(meshAddress).name = name;
            }
            // The bean is saved after its name field changes, so the stored copy carries the new
            // name.
            DeviceStore.getInstance().saveDevice(MeshAppState.deviceBeans.get(meshAddress));
            dialog.dismiss();
            showToast(getString(R.string.success));
        }else {
            MeshAppState.blueMesh.renameMeshSubDev(MeshAppState.deviceBeans.get(meshAddress).devId, name, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    showToast(error);
                    dialog.dismiss();
                }
                @Override
                public void onSuccess() {
                    mTvDeviceName.setText(name);
                    if (MeshAppState.deviceBeans.get(meshAddress) != null) {
                        MeshAppState.deviceBeans.get(meshAddress).name = name;
                    }
                    DeviceStore.getInstance().saveDevice(MeshAppState.deviceBeans.get(meshAddress));
                    dialog.dismiss();
                    showToast(getString(R.string.success));
                }
            });
        }
    }


    //change name dialog
    private void popNameEditDialog() {
        // Basic dialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // The dialog is shown first and its window content is replaced afterwards with the custom
        // layout.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            // Clearing these two flags lets the EditText inside the AlertDialog take focus and
            // bring up the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText nameInput = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            TextView title = (TextView) window.findViewById(R.id.tv_dialog_change_name);
            title.setText(R.string.input_device_name);
            // The current name appears only as a hint. Confirming with the field left blank
            // therefore sends an empty name, which saveName refuses.
            nameInput.setHint(mCurrDev.name);
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);

            //delay open input keyboard
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task runs 100 ms later, and by then the fragment may be detached, so
                    // getActivity could return null.
                    if (!isAdded()) {
                        return;
                    }

                    nameInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 100);

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leading and trailing spaces are trimmed before validation, so " Lamp " is
                    // checked and saved as "Lamp".
                    String newName = nameInput.getText().toString().trim();
                    saveName(newName, dialog);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Chooses the delete path. With no cloud id, an address below 0xFF outside the local mesh is
     * refused; for example, 0x12 shows the unknown toast. Any other address with no cloud id goes
     * straight to deleteCtrl, with no group removal and no progress dialog. A device with a cloud
     * id goes through the group chain.
     */
    private void deleteDev() {
        //如果是涂鸦类型，判断是否设备分组，设备分组 重置设备需要从分组删除
        if (TextUtils.isEmpty(MeshAppState.deviceBeans.get(meshAddress).devId)){
            if (meshAddress < 0xFF && !MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                showToast(getString(R.string.unknow));
            } else {
                deleteCtrl(meshAddress);
            }
        }else {
            // The progress dialog opened here is closed by dismiss() on the error and final paths
            // of the chain that follows.
            showDialog(getActivity());
            deleteDevInGroup(meshAddress);
        }
    }

    /**
     * Scans every group in MeshAppState.groupBeans for this address. If no group holds it, the
     * group step is skipped and localDeleteDev runs directly.
     */
    private void deleteDevInGroup(int deviceAddress) {
        mDeleteGroupArray.clear();
        for (int i = 0; i < MeshAppState.groupBeans.size(); i++) {
            GroupBean group = MeshAppState.groupBeans.valueAt(i);
            if (group.deviceAddresses.get(deviceAddress) != null) {
                // Keyed by localId, so two groups with the same localId keep only the later one.
                mDeleteGroupArray.put(group.localId, group);
            }
        }
        if (mDeleteGroupArray.size() > 0) {
            position = 0;
            startDelete();
        } else {
            localDeleteDev();
        }
    }

    /**
     * Always called with the field meshAddress, which this parameter shadows.
     */
    private void deleteCtrl(int meshAddress) {
        // delete flag and local delete
        if (DeviceStore.getInstance().deleteDevice(MeshAppState.deviceBeans.get(meshAddress)) == -1) {
            showToast(getString(R.string.delete_fail));
            return;
        }
        // Drops the bean from the shared map, then sends clearDevice to the device itself.
        MeshAppState.deviceBeans.remove(meshAddress);
        DayNightCommands.clearDevice(meshAddress);
        // On the local mesh the screens close at once. Otherwise the device list is synced first,
        // and both onSuccess and onFail refresh the mesh manager, close the progress dialog and
        // finish the same activities, differing only in their toast.
        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")){
            showToast(getString(R.string.success));
            dismiss();
            // activityStack is keyed by simple class name, and every entry except the main
            // activity's is finished.
            for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {
                if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                    entry.getValue().finish();
                }
            }
        }else {
            // reUpdate device, and go to device fragment
            DeviceSyncManager.getInstance().syncDeviceForm(AppContextProvider.getAppContext(), new SynDevFormListener() {
                @Override
                public void onSuccess() {
                    showToast(getString(R.string.success));
                    BlueMeshManager.getInstance().refresh();
                    dismiss();
                    for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {

                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }
                }

                @Override
                public void onFail(String ex) {
                    showToast(getString(R.string.delete_fail));
                    BlueMeshManager.getInstance().refresh();
                    dismiss();
                    for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {

                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }
                }

                @Override
                public void onSuccess(SparseArray<SubTypeBean> subTypeBeanSparseArray) {

                }
            });
        }
    }

    /**
     * With two groups the chain runs position 0, then 1 after the first success, then reaches 2
     * and falls through to localDeleteDev.
     */
    private void startDelete() {
        if (position < mDeleteGroupArray.size()) {
            // Groups are left one at a time. The next removal starts only from the previous
            // onSuccess, and position advances only there. An error shows a toast, closes the
            // progress dialog and ends the chain, so localDeleteDev is not reached.
            mDeleteGroupArray.valueAt(position).tuyaGroup.removeDevice(mCurrDev.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    showToast(error);
                    dismiss();
                }

                @Override
                public void onSuccess() {
                    // Uses position before it is incremented, so the group updated and persisted
                    // is the one that just confirmed the removal.
                    mDeleteGroupArray.valueAt(position).deviceAddresses.remove(meshAddress);
                    GroupStorage.getInstance().updateGroup(mDeleteGroupArray.valueAt(position));
                    position++;
                    startDelete();
                }
            });
        } else {
            localDeleteDev();
        }
    }

    /**
     * show confirmation dialog before deleting the device
     */
    public void showDeleteDevDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.custom_delete_device_dialog);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // A tap outside the dialog closes it without deleting anything.
            dialog.setCanceledOnTouchOutside(true);
            Button confirm = (Button) window.findViewById(R.id.confirm_delete_device);
            Button cancel = (Button) window.findViewById(R.id.cancel_delete_device);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before deletion starts. The deleted flag is set as soon as
                    // deleteDev returns, while its cloud callbacks may still be pending.
                    dialog.dismiss();
                    deleteDev();
                    AccountInfoStore.setDeviceDeleted(true);
                }
            });
        }
    }

    /**
     * Local mesh devices go straight to deleteCtrl. Other devices are removed as a mesh sub device
     * first, and only a successful removal goes on to deleteCtrl. An error shows the message and
     * closes the progress dialog.
     */
    private void localDeleteDev() {
        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")){
            deleteCtrl(meshAddress);
        }else {
            MeshAppState.blueMesh.removeMeshSubDev(MeshAppState.deviceBeans.get(meshAddress).devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    showToast(error);
                    dismiss();
                }

                @Override
                public void onSuccess() {
                    deleteCtrl(meshAddress);
                }
            });
        }
    }

    private void initView(View view) {
        mBackView = view.findViewById(R.id.ll_back_view);
        mShowDeviceFirmware = (TextView) view.findViewById(R.id.current_firmware);
        mBtnDeleteDevice = (TextView) view.findViewById(R.id.delete_device);
        mIvCtrlKeyOne = (ImageView) view.findViewById(R.id.iv_key_one_select);
        mIvCtrlKeyTwo = (ImageView) view.findViewById(R.id.iv_key_two_select);
        mIvCtrlThree = (ImageView) view.findViewById(R.id.iv_key_three_select);
        mIvCtrlFour = (ImageView) view.findViewById(R.id.iv_key_four_select);
        mOtaView = view.findViewById(R.id.device_firmware);
        mRlChangeDeviceName = (RelativeLayout) view.findViewById(R.id.rl_change_device_name);
        mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        mRlDeleteRemind = (RelativeLayout) view.findViewById(R.id.rl_delete_remind);
        mTvIknow = (TextView) view.findViewById(R.id.tv_i_know);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the name and firmware from the shared bean each time the screen resumes. An
        // empty firmware version leaves the label as it was.
        mTvDeviceName.setText(mCurrDev.name);
        if (!TextUtils.isEmpty(mCurrDev.firmwareVersion)) {
            mShowDeviceFirmware.setText(mCurrDev.firmwareVersion);
        }

    }

    @Override
    public void onDestroy() {
        // Drops the listener added in onCreateView, so later events no longer reach this destroyed
        // fragment.
        mApp.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void performed(Event<String> event) {
        String eventType = event.getType();
        // Events can arrive off the main thread, so both handled branches post their view changes
        // instead of touching views directly.
        if (eventType == "com.telink.bluetooth.light.EVENT_GET_GROUP") {
            LightEvent rEvent = (LightEvent) event;
            NotificationInfo info = rEvent.getNotificationInfo();
            // Only the low 8 bits of the source are compared; a source of 0x0105, for example, is
            // compared as 5.
            int srcAddr = info.src & 0xFF;
            byte[] params = info.params;
            if (srcAddr != meshAddress) {
                return;
            }
            // Each parameter byte from 1 to 4 sets the matching key flag, and other values are
            // skipped. Flags are only set to true here, never cleared, so a key already marked
            // stays marked.
            for (byte group : params) {
                if (group == 1) {
                    mBelongKeyOne = true;
                } else if (group == 2) {
                    mBelongKeyTwo = true;
                } else if (group == 3) {
                    mBelongKeyThree = true;
                } else if (group == 4) {
                    mBelongKeyFour = true;
                }
            }
            // The flags are applied to the icons on the main thread through the shared handler.
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setKeyView();
                }
            });
        } else if (eventType == "com.telink.bluetooth.light.EVENT_STATUS_CHANGED") {
            // status changes need no handling here
        } else if (eventType == "com.telink.bluetooth.light.EVENT_GET_FIRMWARE") {
            onDeviceFirmware((LightEvent) event);

        }
    }

    /**
     * Uses the same two drawables as the tap handlers, so the icons after a group reply match
     * those after a tap.
     */
    private void setKeyView() {

        if (mBelongKeyOne) {
            mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
        }

        if (mBelongKeyTwo) {
            mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
        }

        if (mBelongKeyThree) {
            mIvCtrlThree.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlThree.setImageResource(R.drawable.icon_single_unselected);
        }

        if (mBelongKeyFour) {
            mIvCtrlFour.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlFour.setImageResource(R.drawable.icon_single_unselected);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back view is handled. It finishes the host activity instead of popping the
        // fragment.
        switch (view.getId()) {
            case R.id.ll_back_view:
                getActivity().finish();
                break;
        }
    }

    /***
     * device firmware
     *
     * @param event LightEvent
     */
    private void onDeviceFirmware(LightEvent event) {
        // Reads the version from the notification's parameter bytes and shows it as "V" followed
        // by the parsed float.
        NotificationInfo info = event.getNotificationInfo();

        int srcAddr = info.src;
        if (srcAddr != meshAddress) {
            return;
        }
        byte[] fw = info.params;
        byte[] versionFirmware = new byte[4];

        // Takes bytes 1 to 4 of the parameters, so params must hold at least five bytes.
        System.arraycopy(fw, 1, versionFirmware, 0, 4);

        try {

            // A first version byte equal to 0x02 ends handling with no update.
            if (versionFirmware[0] == 0x02)
                return;
            // The four bytes are decoded as UTF-8 text before the checks below.
            String str = new String(versionFirmware, "utf-8");
            // Any text holding "V" is shown as the fixed 1.36. Other text is parsed as a number,
            // so "1.40" becomes 1.4 and is shown as "V1.4"; text that is no number shows no_get.
            if (str.contains("V")) {
                mCurrVersion = 1.36f;
            } else {
                mCurrVersion = Float.parseFloat(str);
            }
            // The bean update, the save and the label change all run on the UI thread. A value of
            // 1.36f is stored and shown as "V1.36".
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.i("braralor", Float.toString(mCurrVersion));
                    MeshAppState.deviceBeans.get(meshAddress).firmwareVersion = "V" + mCurrVersion;
                    DeviceStore.getInstance().saveDevice(MeshAppState.deviceBeans.get(meshAddress));
                    mShowDeviceFirmware.setText("V" + mCurrVersion);
                    mShowDeviceFirmware.setVisibility(View.VISIBLE);
                }
            });
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
            mShowDeviceFirmware.setText(getResources().getString(R.string.no_get));
        }
    }


}
