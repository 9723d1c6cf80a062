/*
 * Drives a two-row home list: row 0 holds the group list in a nested GroupGridAdapter, and row 1
 * holds a three-column device grid backed by DeviceGridAdapter, each with a count label in its
 * header. Both nested adapters and both label views are taken on bind, so refresh calls from the
 * owning screen expect the matching row to have been bound. Row 0 also creates groups: addGroup
 * picks the lowest free group address, registers the group locally or through the Tuya mesh SDK
 * depending on the current mesh, then posts a refresh of the group list and count to the main
 * handler. Device counts show only online devices when the mesh's netId is "local_net_id", and all
 * devices otherwise.
 */
package com.braralor.Blueview.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.activity.FifthActivity;
import com.braralor.Blueview.views.DividerGridItemDecoration;

import unnamed.AlarmUtils;
import unnamed.DeviceInfo2;
import unnamed.DeviceStateBean;
import unnamed.GroupBean;
import unnamed.GroupStorage;
import unnamed.MeshAppState;

public class LinearAdapter extends RecyclerView.Adapter {

        private static final String TAG = "LinearAdapter";

        private Activity mContext;
        /**
         * Rebuilt by countOnlineDevices and keyed by mesh address.
         */
        private SparseArray<DeviceInfo2> mOnlineDevices;

        /**
         * Row 0's count label, taken from its holder on each bind. showGroupNum writes to it, so
         * row 0 must be bound before that runs.
         */
        private TextView mGroupNum;
        /**
         * Row 1's count label. It is set in the same bind that creates mDeviceGridAdapter, so the
         * null check in refreshData() also covers this field.
         */
        private TextView mDevNum;

        /**
         * -1 means countOnlineDevices has not run yet. Row 1's bind then falls back to the total
         * device count.
         */
        private int mOnlineCount = -1;

        /**
         * The nested adapters are made once on first bind and reused, so their data and state
         * survive rebinds of the outer rows.
         */
        private DeviceGridAdapter mDeviceGridAdapter;
        private DividerGridItemDecoration mDividerGridItemDecoration;
        private GroupGridAdapter mGroupGridAdapter;

        /**
         * Shared with addGroup's asynchronous callbacks, which read these fields rather than
         * locals, so they see whatever the latest addGroup call wrote.
         */
        private String groupName = "";
        private int groupMeshAddress = 0;

        public LinearAdapter(Activity context) {
                this.mContext = context;
                mOnlineDevices = new SparseArray<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.view_linear_item, viewGroup, false);
                return new LinearItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final LinearItemViewHolder itemHolder = (LinearItemViewHolder) holder;
                // Each holder can be recycled between the two rows, so each case sets every view
                // it uses instead of relying on what the holder showed before.
                switch (position) {
                        case 0:
                                itemHolder.mSearch.setVisibility(View.GONE);
                                // The holder may have shown the device row, which hides both.
                                itemHolder.mMoreArrow.setVisibility(View.VISIBLE);
                                itemHolder.mAddGroup.setVisibility(View.VISIBLE);
                                itemHolder.mTvItemTitle.setText(SmartMeshApplication.getApp().getString(R.string.group));
                                itemHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                                if (mGroupGridAdapter == null) {
                                        mGroupGridAdapter = new GroupGridAdapter(mContext);
                                }

                                itemHolder.mReminderText.setVisibility(View.GONE);

                                // Made on the first bind and removed before it is added, so
                                // rebinds do not stack duplicate 5 dp dividers. Row 1 removes it
                                // when it gets this row's holder.
                                if (mDividerGridItemDecoration == null) {
                                        mDividerGridItemDecoration = new DividerGridItemDecoration(mContext, ((int) AlarmUtils.dpToPx(5.0)), 0, false);
                                }
                                itemHolder.mRecyclerView.removeItemDecoration(mDividerGridItemDecoration);
                                itemHolder.mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                                // The holder may have shown the other row: its flag follows the
                                // group list.
                                itemHolder.isCollapsed = !mGroupGridAdapter.isShowAllGroup;

                                // Each bind points mGroupNum at the current holder's label before
                                // showGroupNum writes to it.
                                mGroupNum = itemHolder.mShowDeviceNum;
                                showGroupNum();
                                itemHolder.mRecyclerView.setAdapter(mGroupGridAdapter);
                                if (mGroupGridAdapter != null) {
                                        mGroupGridAdapter.refreshData();
                                }
                                // The listener is replaced on every bind, so deletions update the
                                // label of whichever holder currently shows row 0.
                                mGroupGridAdapter.setGroupRemoveListener(new GroupGridAdapter.GroupRemoveListener() {
                                        @Override
                                        public void onGroupRemoved() {
                                                showGroupNum();
                                        }
                                });
                                itemHolder.mAddGroup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                addGroup();
                                                // isCollapsed true means the list is collapsed to the
                                                // "all devices" row. Clicking the arrow expands it
                                                // so the new group can be seen.
                                                if (itemHolder.isCollapsed) {
                                                        itemHolder.mMoreArrow.performClick();
                                                }
                                        }
                                });
                                // The arrow toggles between the full group list and the
                                // all-devices row alone. It turns to 180 degrees when expanding
                                // and back to 0 when collapsing.
                                itemHolder.mMoreArrow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                if (itemHolder.isCollapsed) {
                                                        v.setRotation(180);
                                                        if (mGroupGridAdapter != null) {
                                                                mGroupGridAdapter.setAllGroup(true);
                                                        }
                                                } else {
                                                        v.setRotation(0);
                                                        if (mGroupGridAdapter != null) {
                                                                mGroupGridAdapter.setAllGroup(false);
                                                        }
                                                }
                                                // The flag flips only after the adapter change, so
                                                // it always reflects the state that was just
                                                // applied.
                                                itemHolder.isCollapsed = !itemHolder.isCollapsed;
                                        }
                                });
                                break;

                        case 1:
                                itemHolder.mTvItemTitle.setText(SmartMeshApplication.getApp().getString(R.string.device));
                                itemHolder.mMoreArrow.setVisibility(View.GONE);
                                itemHolder.mAddGroup.setVisibility(View.GONE);
                                itemHolder.mSearch.setVisibility(View.VISIBLE);
                                itemHolder.mRecyclerView.removeItemDecoration(mDividerGridItemDecoration);

                                itemHolder.mReminderText.setVisibility(View.VISIBLE);

                                mDevNum = itemHolder.mShowDeviceNum;

                                // The header count is skipped on a mesh whose netName is "Fulife",
                                // so the label keeps whatever text it had.
                                if (!MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                                        if (MeshAppState.deviceBeans != null) {
                                                if (mOnlineCount != -1) {
                                                        // The online count is preferred once
                                                        // countOnlineDevices has run at least once.
                                                        itemHolder.mShowDeviceNum.setText("— " + mOnlineCount);
                                                } else {
                                                        itemHolder.mShowDeviceNum.setText("— " + MeshAppState.deviceBeans.size());
                                                }
                                                // The label is hidden when the mesh has no devices
                                                // at all, even when the online count would be used
                                                // for the text.
                                                itemHolder.mShowDeviceNum.setVisibility(MeshAppState.deviceBeans.size() == 0 ? View.GONE : View.VISIBLE);
                                        }
                                }
                                // A new three-column grid layout is set on each bind, and with a
                                // null item animator no change animations run on device cells.
                                itemHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                                itemHolder.mRecyclerView.setItemAnimator(null);

                                if (mDeviceGridAdapter == null) {
                                        mDeviceGridAdapter = new DeviceGridAdapter(mContext);
                                }

                                itemHolder.mSearch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                Intent intent = new Intent(mContext, FifthActivity.class);
                                                intent.putExtra("page_type", 1);
                                                mContext.startActivity(intent);
                                        }
                                });
                                itemHolder.mRecyclerView.setAdapter(mDeviceGridAdapter);
                                break;
                }
        }

        // 显示分组数量
        private void showGroupNum() {
                // Shows the number of entries in MeshAppState.groupBeans as "— N" and hides the
                // label when there are none. A null map leaves the label unchanged.
                if (MeshAppState.groupBeans != null) {
                        mGroupNum.setText("— " + MeshAppState.groupBeans.size());
                        mGroupNum.setVisibility(MeshAppState.groupBeans.size() == 0 ? View.GONE : View.VISIBLE);
                }
        }

        // 添加组
        private void addGroup() {
                // The fields are cleared first so an earlier result cannot pass the check below
                // when no free address is found.
                groupName = "";
                groupMeshAddress = 0;
                // Scans 0x8011 up to 0x80d8 and takes the first address with no group, which
                // allows 200 groups.
                for (int i = 0x8011; i < 0x80d9; i++) {
                        GroupBean temp = MeshAppState.groupBeans.get(i);
                        if (temp == null) {
                                groupMeshAddress = i;
                                // The suffix counts from 1, so address 0x8011 becomes the
                                // single_group string followed by 1, and 0x8013 by 3.
                                groupName = mContext.getString(R.string.single_group) + (i - 0x8010);
                                break;
                        }
                }

                // An empty name and a zero address both mean the scan found nothing free, and the
                // toast is shown with no loading indicator.
                if (!TextUtils.isEmpty(groupName) && groupMeshAddress != 0) {
                        AlarmUtils.showLoading();
                        // On a mesh whose netName is "Fulife", the group exists only locally and
                        // is saved at once, with no tuyaGroup.
                        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                                final GroupBean tempGroup = new GroupBean();
                                tempGroup.localId = groupMeshAddress;
                                // local group id above 0x8000, one per free address: 0x8011 gives
                                // 0x8001
                                tempGroup.groupId = groupMeshAddress - 0x10;
                                tempGroup.groupName = groupName;
                                tempGroup.status = 0;
                                tempGroup.deviceAddresses = new SparseArray<>();
                                tempGroup.tuyaGroup = null;
                                tempGroup.deviceState = new DeviceStateBean();
                                // Saved to storage and to the shared map before the posted refresh
                                // runs, because refreshData rebuilds the list from groupBeans and
                                // refreshAddData opens the panel of the row with this address.
                                GroupStorage.getInstance().add(tempGroup);
                                MeshAppState.groupBeans.put(tempGroup.localId, tempGroup);
                                // The list and count refresh go through MeshAppState.mainHandler,
                                // while the loading indicator is hidden straight away.
                                MeshAppState.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (mGroupGridAdapter != null) {
                                                        mGroupGridAdapter.refreshAddData(groupMeshAddress);
                                                }
                                                showGroupNum();
                                        }
                                });
                                AlarmUtils.hideLoading();
                        } else {
                                // On other meshes the group is created through blueMesh, with the
                                // address sent as lowercase hex, so 0x8011 is sent as "8011".
                                MeshAppState.blueMesh.addGroup(groupName, "", Integer.toHexString(groupMeshAddress), new IAddGroupCallback() {
                                        @Override
                                        public void onSuccess(final long groupId) {
                                                final GroupBean tempGroup = new GroupBean();
                                                tempGroup.localId = groupMeshAddress;
                                                // Here groupId comes from the callback instead of
                                                // being derived from the address, and tuyaGroup is
                                                // built from it so deleteGroup can dismiss it later.
                                                tempGroup.groupId = groupId;
                                                tempGroup.groupName = groupName;
                                                tempGroup.status = 0;
                                                tempGroup.deviceAddresses = new SparseArray<>();
                                                tempGroup.tuyaGroup = TuyaBlueMesh.newMeshGroupInstance(groupId);
                                                GroupStorage.getInstance().add(tempGroup);
                                                MeshAppState.groupBeans.put(tempGroup.localId, tempGroup);
                                                MeshAppState.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                if (mGroupGridAdapter != null) {
                                                                        mGroupGridAdapter.refreshAddData(groupMeshAddress);
                                                                }
                                                                showGroupNum();

                                                        }
                                                });
                                                AlarmUtils.hideLoading();
                                        }

                                        @Override
                                        public void onError(String errorCode, String errorMessage) {
                                                // On failure nothing is stored and the address stays
                                                // free for the next try.
                                                AlarmUtils.showToast(errorMessage);
                                                AlarmUtils.hideLoading();
                                        }
                                });
                        }
                } else {
                        AlarmUtils.showToast("sorry, your groups number too much!!!");
                }
        }

        /**
         * Updates row 1's count and then its grid. Before row 1 has bound, mDeviceGridAdapter is
         * null and only a log line is written.
         */
        public void refreshData() {
                if (mDeviceGridAdapter != null) {
                        Log.i("mesh_app", "meshName===" + MeshAppState.getInstance().getCurrentMesh().netName);
                        // For the local net, countOnlineDevices refreshes mOnlineCount first so
                        // the label shows only online devices.
                        if (MeshAppState.getInstance().getCurrentMesh().netId.equals("local_net_id")) {
                                countOnlineDevices();
                                mDevNum.setText("— " + mOnlineCount);
                                mDevNum.setVisibility(mOnlineCount == 0 ? View.GONE : View.VISIBLE);
                        } else {
                                // Any other net shows the total number of entries in
                                // MeshAppState.deviceBeans.
                                mDevNum.setText("— " + MeshAppState.deviceBeans.size());
                                mDevNum.setVisibility(MeshAppState.deviceBeans.size() == 0 ? View.GONE : View.VISIBLE);
                        }
                        Log.i("mesh_app", "refresh data not null");
                        mDeviceGridAdapter.refreshData();
                } else {
                        Log.i("mesh_app", "refresh data null");
                }
        }

        /**
         * Same count update as refreshData(), then passes one device change on to the grid. A null
         * device returns before anything is touched. There is no null check on mDeviceGridAdapter
         * here, so row 1 must already be bound.
         */
        public void refreshData(DeviceInfo2 deviceInfo, int type) {
                if (deviceInfo == null) return;
                if (MeshAppState.getInstance().getCurrentMesh().netId.equals("local_net_id")) {
                        Log.i("mesh_app", "meshName===" + MeshAppState.getInstance().getCurrentMesh().netName);
                        countOnlineDevices();
                        mDevNum.setText("— " + mOnlineCount);
                        mDevNum.setVisibility(mOnlineCount == 0 ? View.GONE : View.VISIBLE);
                } else {
                        mDevNum.setText("— " + MeshAppState.deviceBeans.size());
                        mDevNum.setVisibility(MeshAppState.deviceBeans.size() == 0 ? View.GONE : View.VISIBLE);
                }
                mDeviceGridAdapter.refreshData(deviceInfo, type);
        }

        /**
         * Rebinds both outer rows, then reloads the group list. It does nothing until row 0 has
         * created mGroupGridAdapter.
         */
        public void refreshGroup() {
                if (mGroupGridAdapter != null) {
                        notifyDataSetChanged();
                        mGroupGridAdapter.refreshData();
                }
        }

        /**
         * Called when the list's screen is destroyed, so the device grid stops taking gateway
         * results.
         */
        public void release() {
                if (mDeviceGridAdapter != null) {
                        mDeviceGridAdapter.release();
                }
        }

        /**
         * Builds a new map of every device whose connectionStatus is not OFFLINE, keyed by mesh
         * address, and stores its size. With three devices and one offline the count is 2.
         */
        private void countOnlineDevices() {
                mOnlineDevices = new SparseArray<>();
                for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
                        DeviceInfo2 deviceInfo = MeshAppState.deviceBeans.valueAt(i);
                        if (deviceInfo.connectionStatus != ConnectionStatus.OFFLINE) {
                                // SparseArray.append falls back to put when a key is not larger
                                // than the last one, so two devices with the same mesh address are
                                // counted once.
                                mOnlineDevices.append(deviceInfo.meshAddress, deviceInfo);
                        }
                }
                mOnlineCount = mOnlineDevices.size();

        }

        @Override
        public int getItemCount() {
                // Fixed at two rows: 0 for groups and 1 for devices.
                return 2;
        }

        /**
         * A single holder layout serves both rows, with a title, an arrow, an add-group button, a
         * search button, a count label, a reminder text and a nested list.
         */
        class LinearItemViewHolder extends RecyclerView.ViewHolder {

                private RecyclerView mRecyclerView;

                private ImageView mMoreArrow;
                private View mAddGroup;
                private TextView mTvItemTitle;
                private TextView mShowDeviceNum;
                private TextView mReminderText;
                private ImageView mSearch;

                /**
                 * Starts false, which matches GroupGridAdapter's default of showing all groups.
                 * true means the list is collapsed. Row 0's bind sets it from the group list.
                 */
                private boolean isCollapsed = false;

                LinearItemViewHolder(View view) {
                        super(view);
                        mRecyclerView = (RecyclerView) view.findViewById(R.id.specific_data_recyclerView);
                        mMoreArrow = (ImageView) view.findViewById(R.id.iv_more_room);
                        mAddGroup = view.findViewById(R.id.main_item_add_group);
                        mTvItemTitle = (TextView) view.findViewById(R.id.tv_main_item_title);
                        mShowDeviceNum = (TextView) view.findViewById(R.id.tv_current_num);
                        mReminderText = (TextView) view.findViewById(R.id.item_reminder_text);
                        mSearch = (ImageView) view.findViewById(R.id.iv_search);
                }
        }
}
