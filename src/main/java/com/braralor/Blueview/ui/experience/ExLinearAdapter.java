/*
 * Drives the outer list, which always has two rows: row 0 holds groups in a vertical list through
 * ExGroupGridAdapter and row 1 holds devices in a three-column grid through ExDeviceGridAdapter.
 * Both inner adapters are made on the first bind of their row and reused, so refreshData drops
 * device data that arrives before row 1 is bound. Groups live in the static mGroupArray, which
 * ExGroupGridAdapter also reads and changes, keyed by negative local ids. The count labels are
 * taken from the holders when a row is bound and updated later by refreshData and showGroupNum.
 */
package com.braralor.Blueview.ui.experience;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.views.DividerGridItemDecoration;

import unnamed.AlarmUtils;
import unnamed.DeviceInfo2;
import unnamed.GroupBean;
import unnamed.MeshAppState;

public class ExLinearAdapter extends RecyclerView.Adapter {

    private final static String TAG = "ExLinearAdapter";

    private Activity mContext;

    /**
     * Taken from row 1's holder on bind; refreshData writes the device count to it.
     */
    private TextView mDevNum;
    /**
     * Taken from row 0's holder on bind; showGroupNum writes the group count to it.
     */
    private TextView mGroupNum;
    /**
     * Static, so the groups outlive this adapter and are shared with ExGroupGridAdapter.
     */
    public static SparseArray<GroupBean> mGroupArray = new SparseArray<>();
    /**
     * The last array given to refreshData, used to set the count when row 1 is rebound.
     */
    private SparseArray<DeviceInfo2> mDevSparseArray;
    private ExGroupGridAdapter mGroupGridAdapter;
    private ExDeviceGridAdapter mDeviceGridAdapter;

    private DividerGridItemDecoration mDividerGridItemDecoration;

    private String groupName = "";

    public ExLinearAdapter(Activity context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext.getApplicationContext()).
                inflate(R.layout.view_linear_item, parent, false);
        return new LinearItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (position) {
            case 0: {
                final LinearItemViewHolder itemHolder = (LinearItemViewHolder) holder;
                itemHolder.mTvItemTitle.setText(mContext.getString(R.string.group));
                // The holder may have shown the device row, which hides both.
                itemHolder.mMoreArrow.setVisibility(View.VISIBLE);
                itemHolder.mAddGroup.setVisibility(View.VISIBLE);
                // Both rows share one view type, so a holder may come from the other row and still
                // carry its grid layout manager.
                itemHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // Reusing one adapter keeps its expanded row and isShowAllGroup across rebinds.
                if (mGroupGridAdapter == null) {
                    mGroupGridAdapter = new ExGroupGridAdapter(mContext);
                }
                itemHolder.mReminderText.setVisibility(View.GONE);
                // The spacing decoration is made on the first bind and removed before it is
                // added, so rebinds do not stack the spacing. Row 1 removes it when it gets this
                // row's holder.
                if (mDividerGridItemDecoration == null) {
                    mDividerGridItemDecoration = new DividerGridItemDecoration(mContext,
                            (int) AlarmUtils.dpToPx(5.0),
                            0, false);
                }
                itemHolder.mRecyclerView.removeItemDecoration(mDividerGridItemDecoration);
                itemHolder.mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                // The holder may have shown the other row: its flag follows the group list.
                itemHolder.isCollapsed = !mGroupGridAdapter.isShowAllGroup;
                // Must be set before showGroupNum, which writes to it.
                mGroupNum = itemHolder.mShowDeviceNum;
                showGroupNum();
                itemHolder.mRecyclerView.setAdapter(mGroupGridAdapter);
                if (mGroupGridAdapter != null) {
                    // Reloads the inner group list from mGroupArray on every bind of this row.
                    mGroupGridAdapter.refreshData();
                }

                // Replaced on each bind; it keeps the group count in step after a delete.
                mGroupGridAdapter.setGroupRemoveListener(
                        new ExGroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void onGroupRemoved() {
                        showGroupNum();
                    }
                });

                itemHolder.mAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();
                        // isCollapsed true means the group list is collapsed. Clicking the arrow
                        // expands it so the new group is visible.
                        if (itemHolder.isCollapsed) {
                            // performClick runs the arrow's listener, which rotates the arrow,
                            // calls setAllGroup(true) and flips isCollapsed.
                            itemHolder.mMoreArrow.performClick();
                        }
                    }
                });
                itemHolder.mMoreArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow flips between showing all groups and only the "all devices"
                        // row. isCollapsed records which click comes next.
                        if (itemHolder.isCollapsed) {
                            // 180 degrees marks the expanded state and 0 the collapsed one.
                            v.setRotation(180f);
                            if (mGroupGridAdapter != null) {
                                mGroupGridAdapter.setAllGroup(true);
                            }
                        } else {
                            v.setRotation(0f);
                            if (mGroupGridAdapter != null) {
                                mGroupGridAdapter.setAllGroup(false);
                            }
                        }
                        itemHolder.isCollapsed = !itemHolder.isCollapsed;
                    }
                });
            }
            break;
            case 1: {
                LinearItemViewHolder itemHolder = (LinearItemViewHolder) holder;
                itemHolder.mTvItemTitle.setText(mContext.getString(R.string.device));
                itemHolder.mMoreArrow.setVisibility(View.GONE);
                itemHolder.mAddGroup.setVisibility(View.GONE);
                itemHolder.mReminderText.setVisibility(View.VISIBLE);
                // A holder reused from row 0 would otherwise keep the group spacing in the device
                // grid.
                itemHolder.mRecyclerView.removeItemDecoration(mDividerGridItemDecoration);
                mDevNum = itemHolder.mShowDeviceNum;
                if (mDevSparseArray != null) {
                    // Seven lights show "— 7"; a count of 0 hides the label.
                    itemHolder.mShowDeviceNum.setText("— " + mDevSparseArray.size());
                    itemHolder.mShowDeviceNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
                }
                // Three columns: seven lights fill rows of 3, 3 and 1.
                itemHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                // Zero durations and no change animations make the full redraw after each tap
                // apply at once.
                itemHolder.mRecyclerView.getItemAnimator().setAddDuration(0);
                itemHolder.mRecyclerView.getItemAnimator().setChangeDuration(0);
                itemHolder.mRecyclerView.getItemAnimator().setMoveDuration(0);
                itemHolder.mRecyclerView.getItemAnimator().setRemoveDuration(0);
                ((SimpleItemAnimator) itemHolder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                if (mDeviceGridAdapter == null) {
                    mDeviceGridAdapter = new ExDeviceGridAdapter(mContext);
                }
                itemHolder.mRecyclerView.setAdapter(mDeviceGridAdapter);
            }
            break;
        }
    }

    /**
     * Uses mGroupNum, so row 0 must have been bound first.
     */
    private void showGroupNum() {
        if (mGroupArray != null) {
            mGroupNum.setText("— " + mGroupArray.size());
            mGroupNum.setVisibility(mGroupArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void addGroup() {
        // Ids are negative, one above the highest in use (keys are sorted), so a deleted group's
        // id is not handed to a new group while its neighbours remain. The first gets -65535, and
        // the name suffix follows the id: -65535 ends in 1.
        int localId = mGroupArray.size() == 0 ? -0xFFFF : mGroupArray.keyAt(mGroupArray.size() - 1) + 1;
        groupName = mContext.getString(R.string.single_group) + (localId + 0x10000);
        // The check runs before the add, so sizes up to 200 are still accepted and at most 201
        // groups can exist.
        if (mGroupArray.size() > 200) {
            AlarmUtils.showToast("sorry, your groups number too much!!!");
        } else {
            final GroupBean group = new GroupBean();
            group.localId = localId;
            group.groupName = groupName;
            group.status = 0;
            group.deviceAddresses = new SparseArray<>();
            // The group is in mGroupArray now but reaches mGroupList only when notifyData type 1
            // runs.
            mGroupArray.put(group.localId, group);
            // Posted to the main handler, so the inner insert and the count update run on the main
            // thread after this handler returns.
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGroupGridAdapter != null) {
                        mGroupGridAdapter.notifyData(group, -1, 1);
                    }
                    showGroupNum();
                }
            });
        }
    }

    public void refreshData(SparseArray<DeviceInfo2> devices) {
        // mDevNum is set in the same bind that creates mDeviceGridAdapter, so once the adapter
        // exists the label exists too.
        if (mDeviceGridAdapter == null || devices == null) return;
        mDevSparseArray = devices;
        mDeviceGridAdapter.refreshData(mDevSparseArray);
        mDevNum.setText("— " + mDevSparseArray.size());
        mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
    }

    public void refreshGroup() {
        if (mGroupGridAdapter != null) {
            // Rebinds both rows first, then reloads the group list from mGroupArray.
            notifyDataSetChanged();
            mGroupGridAdapter.refreshData();
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    class LinearItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView;
        private View mAddGroup;
        private TextView mTvItemTitle;
        private TextView mShowDeviceNum;
        private TextView mReminderText;
        private ImageView mMoreArrow;
        /**
         * true means only the "all devices" row is shown; on each bind of row 0 it is reset from
         * isShowAllGroup.
         */
        private boolean isCollapsed = false;

        LinearItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mRecyclerView = itemView.findViewById(R.id.specific_data_recyclerView);
            mMoreArrow = itemView.findViewById(R.id.iv_more_room);
            mAddGroup = itemView.findViewById(R.id.main_item_add_group);
            mTvItemTitle = itemView.findViewById(R.id.tv_main_item_title);
            mShowDeviceNum = itemView.findViewById(R.id.tv_current_num);
            mReminderText = itemView.findViewById(R.id.item_reminder_text);
        }
    }
}
