/*
 * Binds the mesh's light groups as a list, with a fixed first row for every device on the mesh
 * followed by one row per group from MeshAppState.groupBeans. Each row offers power on and off, a
 * control page and a foldable action panel, and group rows add a manage page and delete. The
 * adapter keeps its own copy of the groups, filled by refreshData or edited through notifyData,
 * and tracks the single row whose panel is open. A delete either removes the group locally at once
 * or first dismisses it through its tuyaGroup callback, then clears it from the shared map and
 * GroupStorage and notifies the registered listener.
 */
package com.braralor.Blueview.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.SecondActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.GroupBean;
import unnamed.GroupStorage;
import unnamed.ImageLoader;
import unnamed.MeshAppState;

/**
 * Row 0 is the all-devices row and row n maps to mGroupList index n - 1, so any list index handed
 * to a notify call must be shifted up by one.
 */
public class GroupGridAdapter extends RecyclerView.Adapter {

        // all group or single group. LinearAdapter reads it to set its arrow's flag.
        boolean isShowAllGroup = true;

        private Activity mContext;
        /**
         * Local id of a just-added group whose panel is opened on its next bind; onBindViewHolder
         * resets it to -1 once it has been matched.
         */
        private int newAddGroup;

        /**
         * Adapter position whose mMoreContent panel is open, or -1 for none. Every row is compared
         * against this one value, so at most one row shows its panel at a time.
         */
        private int mCurrGroupPosition = -1;

        private GroupRemoveListener mGroupRemoveListener;

        /**
         * Fired after a delete has removed the group from MeshAppState.groupBeans and
         * GroupStorage, so a listener that reads groupBeans sees the new size.
         */
        interface GroupRemoveListener {
                void onGroupRemoved();
        }

        public void setGroupRemoveListener (GroupRemoveListener groupRemoveListener) {
                mGroupRemoveListener = groupRemoveListener;
        }

        /**
         * Non-null groups taken from MeshAppState.groupBeans by refreshData, and changed in place
         * by notifyData types 1 and 3.
         */
        protected List<GroupBean> mGroupList = new ArrayList<>();

        public GroupGridAdapter(Activity context) {
                this.mContext = context;
        }

        /**
         * Rebuilds the list from scratch. If groupBeans is null it returns early, keeping the old
         * rows. It is synchronized so two refreshes cannot interleave their clear and add steps on
         * the shared list.
         */
        public synchronized void refreshData() {
                if (MeshAppState.groupBeans == null) {
                        return;
                }
                mGroupList.clear();
                for (int i = 0; i < MeshAppState.groupBeans.size(); i++) {
                        GroupBean groupBean = MeshAppState.groupBeans.valueAt(i);
                        if (groupBean != null) {
                                mGroupList.add(groupBean);
                        }
                }
                notifyDataSetChanged();
        }

        /**
         * Records which group to open and rebuilds. The panel is shown only on the bind that
         * matches, and mCurrGroupPosition is not changed, so a later rebind hides it again unless
         * the user opens it.
         */
        public void refreshAddData(int meshAddress) {
                this.newAddGroup = meshAddress;
                refreshData();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_details_item, viewGroup, false);
                return new GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                // The position at bind time, captured for the click listeners below. Every
                // listener is replaced on each bind, so a recycled holder never keeps another
                // row's handlers.
                final int position = i;
                // Visibility is set both ways because holders are recycled and may still show a
                // panel from another row.
                if (mCurrGroupPosition == i) {
                        gridViewHolder.mMoreContent.setVisibility(View.VISIBLE);
                } else {
                        gridViewHolder.mMoreContent.setVisibility(View.GONE);
                }

                gridViewHolder.mOperationMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Tapping the open row closes it, and tapping any other row moves
                                // the single open panel there. A full rebind is needed because the
                                // row that was open before must be hidden as well.
                                if (position == mCurrGroupPosition) {
                                        mCurrGroupPosition = -1;
                                } else {
                                        mCurrGroupPosition = position;
                                }
                                notifyDataSetChanged();
                        }
                });

                // The all-devices row. It has no manage or delete buttons and uses 0xffff as its
                // mesh address on every action.
                if (i == 0) {
                        gridViewHolder.mGroupImg.setImageResource(R.drawable.icon_all_light);
                        gridViewHolder.mGroupManage.setVisibility(View.GONE);
                        gridViewHolder.mGroupDelete.setVisibility(View.GONE);
                        gridViewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Actions are blocked only when the light service is not
                                        // logged in and there is no blueMesh. Either one being
                                        // present lets the action go ahead.
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return;
                                                }
                                        }
                                        Intent intent = new Intent(mContext, SecondActivity.class);
                                        intent.putExtra("mesh_address", 0xffff);
                                        intent.putExtra("name", mContext.getString(R.string.all_device));
                                        // page_type 1 opens SecondActivity for control with a name
                                        // extra. The manage button on group rows sends page_type 2
                                        // with no name.
                                        intent.putExtra("page_type", 1);
                                        mContext.startActivity(intent);
                                }
                        });
                        // Long-pressing the more button opens the same page as mGroupCtrl, while a
                        // short tap still toggles the panel.
                        gridViewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return false;
                                                }
                                        }
                                        Intent intent = new Intent(mContext, SecondActivity.class);
                                        intent.putExtra("mesh_address", 0xffff);
                                        intent.putExtra("name", mContext.getString(R.string.all_device));
                                        intent.putExtra("page_type", 1);
                                        mContext.startActivity(intent);
                                        return true;
                                }
                        });
                        gridViewHolder.mGroupName.setText(mContext.getString(R.string.all_device));
                        gridViewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return;
                                                }
                                        }
                                        // Switches on every light through the 0xffff address,
                                        // after the same offline check.
                                        DayNightCommands.setGroupPower(0xffff, true);
                                }
                        });
                        gridViewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return;
                                                }
                                        }
                                        DayNightCommands.setGroupPower(0xffff, false);
                                }
                        });
                } else {
                        // Shifts by one past the all-devices row, so with three groups, rows 1 to
                        // 3 read indexes 0 to 2.
                        final GroupBean groupBean = mGroupList.get(i - 1);
                        // The holder may have shown the "all devices" row, which hides both.
                        gridViewHolder.mGroupManage.setVisibility(View.VISIBLE);
                        gridViewHolder.mGroupDelete.setVisibility(View.VISIBLE);
                        // Opens the panel of a group created through refreshAddData once, then
                        // clears the marker so later binds use mCurrGroupPosition alone.
                        if (newAddGroup == groupBean.localId) {
                                newAddGroup = -1;
                                gridViewHolder.mMoreContent.setVisibility(View.VISIBLE);
                        }

                        gridViewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return false;
                                                }
                                        }
                                        Intent intent = new Intent(mContext, SecondActivity.class);
                                        intent.putExtra("mesh_address", groupBean.localId);
                                        intent.putExtra("name", groupBean.groupName);
                                        intent.putExtra("page_type", 1);
                                        mContext.startActivity(intent);
                                        return true;
                                }
                        });
                        // The picture is loaded by the group's status value, so status 0 loads
                        // "0.png".
                        gridViewHolder.mGroupImg.setImageBitmap(ImageLoader.loadBitmap(mContext, groupBean.status + ".png"));

                        gridViewHolder.mGroupManage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Opens the manage page for this group address. Unlike
                                        // control, it has no offline check and no name extra.
                                        Intent intent = new Intent(mContext, SecondActivity.class);
                                        intent.putExtra("mesh_address", groupBean.localId);
                                        intent.putExtra("page_type", 2);
                                        mContext.startActivity(intent);
                                }
                        });

                        gridViewHolder.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Clears the open marker when it belongs to this row, so
                                        // the panel does not reappear on the row that moves into
                                        // this position after the delete.
                                        if (position == mCurrGroupPosition) {
                                                mCurrGroupPosition = -1;
                                        }
                                        deleteGroup(groupBean.localId);
                                }
                        });

                        gridViewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return;
                                                }
                                        }
                                        Intent intent = new Intent(mContext, SecondActivity.class);
                                        intent.putExtra("mesh_address", groupBean.localId);
                                        intent.putExtra("name", groupBean.groupName);
                                        intent.putExtra("page_type", 1);
                                        mContext.startActivity(intent);
                                }
                        });
                        gridViewHolder.mGroupName.setText(groupBean.groupName);
                        gridViewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return;
                                                }
                                        }
                                        // Powers on only this group's address. The close button
                                        // below sends the same address with false.
                                        DayNightCommands.setGroupPower(groupBean.localId, true);
                                }
                        });
                        gridViewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if (!TelinkLightService.Instance().isLogin()) {
                                                if (MeshAppState.blueMesh == null) {
                                                        AlarmUtils.showToast(R.string.offline_reminder);
                                                        return;
                                                }
                                        }
                                        DayNightCommands.setGroupPower(groupBean.localId, false);
                                }
                        });
                }
        }

        /**
         * Row 0 is always present. When isShowAllGroup is false the list collapses to that row
         * alone, and otherwise it shows one more row than there are groups, so two groups give
         * three rows.
         */
        @Override
        public int getItemCount() {
                if (isShowAllGroup) {
                        if (AlarmUtils.isEmpty(mGroupList)) {
                                return 1;
                        }
                        return mGroupList.size() + 1;
                } else {
                        return 1;
                }
        }

        public void setAllGroup(boolean allGroup) {
                isShowAllGroup = allGroup;
                notifyDataSetChanged();
        }

        /**
         * type 1 appends and inserts a row, 2 redraws a group's row, 3 removes the group and
         * rebinds all rows, 4 rebinds all, and 5 redraws the raw adapter position given. Any other
         * type does nothing, and position is read only by type 5.
         */
        public void notifyData(GroupBean groupBean, int position, int type) {
                if (mGroupList != null) {
                        switch (type) {
                                case 1:
                                        mGroupList.add(groupBean);
                                        // The index is looked up after the add, so a group that
                                        // becomes index 2 is inserted as row 3.
                                        notifyItemInserted(mGroupList.indexOf(groupBean) + 1);
                                        break;
                                case 2:
                                        // indexOf returns -1 for a group not in the list, which
                                        // gives row 0 here.
                                        notifyItemChanged(mGroupList.indexOf(groupBean) + 1);
                                        break;
                                case 3:
                                        // remove uses GroupBean's equals, and a full rebind
                                        // follows because every later row shifts up by one.
                                        mGroupList.remove(groupBean);
                                        notifyDataSetChanged();
                                        break;
                                case 4:
                                        notifyDataSetChanged();
                                        break;
                                case 5:
                                        // position is an adapter row, with no offset applied.
                                        notifyItemChanged(position);
                                        break;
                        }
                }
        }

        /**
         * Looks the group up by mesh address and shows the loading indicator, which every path
         * below hides again. An unknown address just hides it.
         */
        private void deleteGroup(final int meshAddress) {
                final GroupBean groupBean = MeshAppState.groupBeans.get(meshAddress);
                AlarmUtils.showLoading();
                if (groupBean != null) {
                        // On a mesh whose netName is "Fulife", the group is removed at once with
                        // no remote call.
                        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                                DayNightCommands.removeGroup(meshAddress);
                                // The row is dropped first, then the shared map and storage. The
                                // listener must come after the map delete because it reads
                                // groupBeans.size().
                                notifyData(groupBean, -1, 3);
                                MeshAppState.groupBeans.delete(meshAddress);
                                GroupStorage.getInstance().remove(groupBean);
                                AlarmUtils.hideLoading();
                                if (mGroupRemoveListener != null) {
                                        mGroupRemoveListener.onGroupRemoved();
                                }
                        } else {
                                // On other meshes the remote group is dismissed first, and the
                                // same local removal runs only in onSuccess.
                                groupBean.tuyaGroup.dismissGroup(new IResultCallback() {
                                        @Override
                                        public void onError(String errorCode, String errorMessage) {
                                                // On error, nothing is removed locally: the message
                                                // is shown and the group stays in the list, the map
                                                // and storage.
                                                AlarmUtils.showToast(errorMessage);
                                                AlarmUtils.hideLoading();
                                        }

                                        @Override
                                        public void onSuccess() {
                                                DayNightCommands.removeGroup(meshAddress);
                                                notifyData(groupBean, -1, 3);
                                                MeshAppState.groupBeans.delete(meshAddress);
                                                GroupStorage.getInstance().remove(groupBean);
                                                AlarmUtils.hideLoading();
                                                if (mGroupRemoveListener != null) {
                                                        mGroupRemoveListener.onGroupRemoved();
                                                }
                                        }
                                });
                        }
                } else {
                        AlarmUtils.hideLoading();
                }
        }
}
