/*
 * Holds the views of one group tile in the grid. The constructor looks each one up once by id in
 * the item layout, and adapters read and wire these public fields directly.
 */
package com.braralor.Blueview.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.R;

/**
 * 分组grid页面holder
 */

public class GridViewHolder extends RecyclerView.ViewHolder {

    public TextView mGroupName;
    public ImageView mGroupImg;
    public View mMoreContent;
    public View mOperationMore;
    public TextView mGroupOpen;
    public TextView mGroupClose;
    public Button mGroupCtrl;
    public Button mGroupManage;
    public Button mGroupDelete;
    /**
     * Starts false for each holder. RecyclerView reuses holders across positions, so this flag
     * belongs to the holder, not to a group.
     */
    public boolean isExpanded = false;

    public GridViewHolder(View itemView) {
        super(itemView);
        mMoreContent = itemView.findViewById(R.id.group_more_content);
        mGroupImg = (ImageView) itemView.findViewById(R.id.iv_group_icon);
        mGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
        mGroupOpen = (TextView) itemView.findViewById(R.id.group_switch_on);
        mGroupClose = (TextView) itemView.findViewById(R.id.group_switch_off);

        mGroupCtrl = (Button) itemView.findViewById(R.id.group_ctrl);
        mGroupManage = (Button) itemView.findViewById(R.id.group_manage);
        mGroupDelete = (Button) itemView.findViewById(R.id.group_delete);
        mOperationMore = itemView.findViewById(R.id.ll_group_info);
    }
}
