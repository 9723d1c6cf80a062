/*
 * Edits which of the mesh's devices belong to one group. The group comes from the shared group
 * map. splitDevices sorts every device in the shared device map into a member list or an other
 * list by the group's deviceAddresses, and each list is shown in a three-column grid. A tap calls
 * setMember, which checks the login and goes through the cloud group when there is one.
 * applyMember then sends the mesh command, updates deviceAddresses, stores the group and
 * re-splits, so the tapped device appears in the other grid.
 */
package com.braralor.Blueview.ui.fragment.devicemanage;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.adapter.GroupEditDeviceAdapter;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.DayNightCommands;
import unnamed.DeviceInfo2;
import unnamed.GroupBean;
import unnamed.GroupStorage;
import unnamed.MeshAppState;

/**
 * The members of one group (SecondActivity page 2, group address in mesh_address): the mesh's
 * devices in the group, then the others. Tapping a device moves it to the other list, with the
 * mesh command and the stored group.
 */
public class GroupEditFragment extends BaseFragment {

    /**
     * The group being edited; applyMember changes its deviceAddresses in place and then stores the
     * whole object.
     */
    private GroupBean mGroup;
    /**
     * These two list objects are cleared and refilled by splitDevices; the adapters built from
     * them are then notified.
     */
    private List<DeviceInfo2> mMembers = new ArrayList<>();
    private List<DeviceInfo2> mOthers = new ArrayList<>();
    private GroupEditDeviceAdapter mMemberAdapter;
    private GroupEditDeviceAdapter mOtherAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_edit, container, false);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mGroup = MeshAppState.groupBeans.get(getActivity().getIntent().getIntExtra("mesh_address", 1));
        ((TextView) view.findViewById(R.id.tv_group_edit_name)).setText(mGroup.groupName);
        // The adapters must exist before splitDevices runs at the end of this method, because it
        // calls notifyDataSetChanged on both.
        mMemberAdapter = new GroupEditDeviceAdapter(mMembers, getActivity());
        mOtherAdapter = new GroupEditDeviceAdapter(mOthers, getActivity());
        mMemberAdapter.setOnItemClickListener(new GroupEditDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DeviceInfo2 device) {
                // A device tapped in the member grid is removed from the group.
                setMember(device, false);
            }
        });
        mOtherAdapter.setOnItemClickListener(new GroupEditDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DeviceInfo2 device) {
                // A device tapped in the other grid is added to the group.
                setMember(device, true);
            }
        });
        showList((RecyclerView) view.findViewById(R.id.rv_group_members), mMemberAdapter);
        showList((RecyclerView) view.findViewById(R.id.rv_other_devices), mOtherAdapter);
        splitDevices();
        return view;
    }

    private void showList(RecyclerView list, GroupEditDeviceAdapter adapter) {
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(adapter);
    }

    private void splitDevices() {
        mMembers.clear();
        mOthers.clear();
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            DeviceInfo2 device = MeshAppState.deviceBeans.valueAt(i);
            // Membership is a lookup by mesh address: applyMember stores each member under its own
            // address (device 5 becomes key 5, value 5). Any non-null entry counts as a member.
            if (mGroup.deviceAddresses.get(device.meshAddress) != null) {
                mMembers.add(device);
            } else {
                mOthers.add(device);
            }
        }
        // Both adapters are notified because a single change moves one device out of one list and
        // into the other.
        mMemberAdapter.notifyDataSetChanged();
        mOtherAdapter.notifyDataSetChanged();
    }

    /**
     * The light learns its group over the mesh, so nothing changes while logged out. A cloud
     * group (tuyaGroup, null on the local mesh) takes the change first; its error is shown and
     * changes nothing.
     */
    private void setMember(final DeviceInfo2 device, final boolean add) {
        if (!TelinkLightService.Instance().isLogin()) {
            showToast(R.string.offline_reminder);
            return;
        }
        if (mGroup.tuyaGroup == null) {
            applyMember(device, add);
            return;
        }
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess() {
                // Only a successful cloud call applies the change locally, using the device and
                // direction captured when the device was tapped.
                applyMember(device, add);
            }
        };
        if (add) {
            mGroup.tuyaGroup.addDevice(device.devId, callback);
        } else {
            mGroup.tuyaGroup.removeDevice(device.devId, callback);
        }
    }

    private void applyMember(DeviceInfo2 device, boolean add) {
        if (add) {
            // The mesh command goes to the device's address with the group's localId. The group's
            // own record changes only after the command is sent.
            DayNightCommands.addDeviceToGroup(device.meshAddress, mGroup.localId);
            mGroup.deviceAddresses.put(device.meshAddress, device.meshAddress);
        } else {
            DayNightCommands.removeDeviceFromGroup(device.meshAddress, mGroup.localId);
            mGroup.deviceAddresses.remove(device.meshAddress);
        }
        // The group is saved after every add or remove. splitDevices then rebuilds both lists from
        // the updated deviceAddresses.
        GroupStorage.getInstance().updateGroup(mGroup);
        splitDevices();
    }
}
