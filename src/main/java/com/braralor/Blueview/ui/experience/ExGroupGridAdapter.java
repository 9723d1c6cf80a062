/*
 * Lists groups for the group row of ExLinearAdapter: position 0 is a fixed "all devices" row and
 * positions 1 to n show mGroupList entries 0 to n-1. refreshData copies mGroupList from the static
 * ExLinearAdapter.mGroupArray, and deleteGroup removes a group from both, calls
 * DayNightCommands.removeGroup and then tells the listener. When isShowAllGroup is false only the
 * "all devices" row is counted. mCurrGroupPosition lets the extra content of one row at a time be
 * shown. The control click, and the long press on a group row's "more" button, open SecondActivity
 * with mesh_address -10, is_virtual true and page_type 1.
 */
package com.braralor.Blueview.ui.experience;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.adapter.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmUtils;
import unnamed.DayNightCommands;
import unnamed.GroupBean;
import unnamed.ImageLoader;
import unnamed.MeshAppState;

public class ExGroupGridAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    // ExLinearAdapter reads it to set its arrow's flag.
    boolean isShowAllGroup = true;
    /**
     * The adapter position whose extra content is shown, or -1 for none.
     */
    private int mCurrGroupPosition = -1;

    /**
     * Entry i is shown at position i + 1, because row 0 is the "all devices" row.
     */
    protected List<GroupBean> mGroupList = new ArrayList<>();

    public ExGroupGridAdapter(Activity context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_group_details_item,
                parent, false);
        return new GridViewHolder(mRootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GridViewHolder gridViewHolder = (GridViewHolder) holder;

        // Set on every bind because holders are reused between positions.
        if (mCurrGroupPosition == position)
            gridViewHolder.mMoreContent.setVisibility(View.VISIBLE);
        else
            gridViewHolder.mMoreContent.setVisibility(View.GONE);

        gridViewHolder.mOperationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row closes it; tapping another row moves the opening there.
                // Example: row 2 open, tap row 3 gives 3, tap row 3 again gives -1.
                if (position == mCurrGroupPosition) {
                    mCurrGroupPosition = -1;
                } else {
                    mCurrGroupPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        // the first item stands for all devices
        if (position == 0) {
            gridViewHolder.mGroupImg.setImageResource(R.drawable.icon_all_light);
            gridViewHolder.mGroupName.setText(mContext.getString(R.string.all_device));
            gridViewHolder.mGroupManage.setVisibility(View.GONE);
            gridViewHolder.mGroupDelete.setVisibility(View.GONE);
            gridViewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", -10);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Offset by one for the "all devices" row.
            final GroupBean group = mGroupList.get(position - 1);
            // The holder may have shown the "all devices" row, which hides both.
            gridViewHolder.mGroupManage.setVisibility(View.VISIBLE);
            gridViewHolder.mGroupDelete.setVisibility(View.VISIBLE);
            gridViewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", -10);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            // The image file name comes from the status, so status 0 loads "0.png".
            gridViewHolder.mGroupImg.setImageBitmap(ImageLoader.loadBitmap(mContext,
                    group.status + ".png"));
            gridViewHolder.mGroupManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Management only shows the login reminder.
                    AlarmUtils.showToast(mContext.getString(R.string.login_remind));
                }
            });
            gridViewHolder.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without this reset the row that moves up into this position after the
                    // removal would show the extra content.
                    if (position == mCurrGroupPosition) {
                        mCurrGroupPosition = -1;
                    }
                    deleteGroup(group.localId);
                }
            });
            gridViewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocked only when there is neither a login nor a blueMesh.
                    if (!TelinkLightService.Instance().isLogin() &&
                            MeshAppState.blueMesh == null) {
                        AlarmUtils.showToast(R.string.offline_reminder);
                        return;
                    }
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", -10);
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
            });
            gridViewHolder.mGroupName.setText(group.groupName);
            gridViewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            gridViewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With isShowAllGroup true and AlarmUtils.isEmpty false, three groups give 4 rows;
        // otherwise only the "all devices" row.
        if (isShowAllGroup) {
            if (AlarmUtils.isEmpty(mGroupList))
                return 1;
            else
                return mGroupList.size() + 1;
        } else {
            return 1;
        }
    }

    public void setAllGroup(boolean showAllGroup) {
        // A full redraw follows, since every group row appears or disappears at once.
        isShowAllGroup = showAllGroup;
        notifyDataSetChanged();
    }

    /**
     * type selects the update. 1 appends and inserts, 2 changes the group's row, 3
     * removes and refreshes, 4 refreshes everything, and 5 changes the given position. Any other
     * type does nothing.
     */
    public void notifyData(GroupBean data, int position, int type) {
        if (mGroupList != null) {
            switch (type) {
                case 1:
                    mGroupList.add(data);
                    // The +1 skips the "all devices" row: with two groups already listed, the new
                    // one sits at index 2 and is inserted at position 3.
                    notifyItemInserted(mGroupList.indexOf(data) + 1);
                    break;
                case 2:
                    // If data is not in the list, indexOf gives -1 and position 0, the "all
                    // devices" row, is redrawn.
                    notifyItemChanged(mGroupList.indexOf(data) + 1);
                    break;
                case 3:
                    // Removal goes by equals, so only the first matching entry is removed.
                    mGroupList.remove(data);
                    notifyDataSetChanged();
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    // Unlike types 1 and 2, the position is used as given, with no offset.
                    notifyItemChanged(position);
                    break;
            }
        }
    }

    /**
     * Returns without change if the array is null. Entries follow ascending keys, so -65535 comes
     * before -65534.
     */
    public synchronized void refreshData() {

        if (ExLinearAdapter.mGroupArray == null) return;

        mGroupList.clear();
        for (int i = 0; i < ExLinearAdapter.mGroupArray.size(); i++) {
            GroupBean group = ExLinearAdapter.mGroupArray.valueAt(i);
            if (group != null)
                mGroupList.add(group);
        }
        notifyDataSetChanged();
    }

    /**
     * groupId is the key in mGroupArray; an unknown id does nothing. The group leaves mGroupList
     * and the shared array before the listener runs, so a count read from mGroupArray there
     * already excludes it.
     */
    private void deleteGroup(int groupId) {
        GroupBean group = ExLinearAdapter.mGroupArray.get(groupId);
        if (group != null) {
            DayNightCommands.removeGroup(groupId);
            notifyData(group, -1, 3);
            ExLinearAdapter.mGroupArray.delete(groupId);
            if (mGroupRemoveListener != null)
                mGroupRemoveListener.onGroupRemoved();
        }
    }

    private GroupRemoveListener mGroupRemoveListener;

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface GroupRemoveListener {
        void onGroupRemoved();
    }

    /**
     * A later call replaces the earlier listener.
     */
    public void setGroupRemoveListener(GroupRemoveListener listener) {
        this.mGroupRemoveListener = listener;
    }
}
