/*
 * Shows a three-column grid of function tiles for the device whose mesh address arrives in the
 * activity intent. onCreateView picks the item list from AlarmUtils, by the device's type for a
 * known address or by a fixed type code otherwise, and hands it to FunctionListAdapter. Each
 * tile's icon click opens SixthActivity with that item's page type and the mesh address, unless
 * the fragment is in virtual mode, where a login reminder toast is shown instead. changeColorMode
 * does nothing here.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.SixthActivity;
import com.braralor.Blueview.ui.fragment.ColorChangeBaseFragment;
import com.braralor.Blueview.views.DividerGridItemDecoration;

import java.util.List;

import unnamed.AlarmUtils;
import unnamed.FunctionItem;
import unnamed.MeshAppState;

/**
 * Grid of extra functions for one device. Each tile opens SixthActivity with the item's
 * page type and the device's mesh address.
 */
public class MoreFragment extends ColorChangeBaseFragment {
  private RecyclerView mMoreFunction;
  private List<FunctionItem> mFunctionItemList;
  private int mDeviceMeshAddress;
  /**
   * Set through setMode by the host; when true, tile clicks never navigate.
   */
  boolean isVirtual = false;

  public void setMode(boolean isVirtual) {
    this.isVirtual = isVirtual;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_more, container, false);
    mMoreFunction = (RecyclerView) contentView.findViewById(R.id.more_function_list);
    // Missing extra defaults to 0xffff, which falls outside the single-device range checked next.
    mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
    // Only addresses from 1 to 0x7fff are looked up in MeshAppState.deviceBeans; for example 5
    // uses that device's deviceType, while 0 or 0xffff take the fixed code below.
    if (mDeviceMeshAddress < 0x8000 && mDeviceMeshAddress > 0) {
      mFunctionItemList = AlarmUtils.getFunctionItems(MeshAppState.deviceBeans.get(mDeviceMeshAddress).deviceType);
    } else {
      // Fixed type code used for every address outside the single-device range.
      mFunctionItemList = AlarmUtils.getFunctionItems(41215);
    }
    // Three tiles per row, separated by one-dp dividers in the status bar colour.
    mMoreFunction.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    mMoreFunction.addItemDecoration(
        new DividerGridItemDecoration(getActivity(), (int) AlarmUtils.dpToPx(1.0), getActivity().getResources().getColor(R.color.status_bar)));
    mMoreFunction.setAdapter(new FunctionListAdapter());
    return contentView;
  }

  @Override public void changeColorMode(boolean isColor) {

  }

  /**
   * Reads mFunctionItemList and mDeviceMeshAddress from the enclosing fragment, so both must be
   * set before the adapter is attached.
   */
  class FunctionListAdapter extends RecyclerView.Adapter {
    private FunctionListAdapter() {}

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = View.inflate(getActivity(), R.layout.breath_item_view, null);
      return new FunctionViewHolder(itemView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FunctionViewHolder functionViewHolder = (FunctionViewHolder) holder;
      final FunctionItem functionItem = mFunctionItemList.get(position);
      functionViewHolder.mIcon.setImageResource(functionItem.iconRes);
      functionViewHolder.mTitle.setText(functionItem.title);
      // Only the icon is clickable; tapping the title does nothing.
      functionViewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Any non-negative address, including the 0xffff default, opens the page when not in
          // virtual mode; otherwise the login_remind toast is shown.
          if (mDeviceMeshAddress >= 0 && !isVirtual) {
            Intent intent = new Intent(getActivity(), SixthActivity.class);
            intent.putExtra("page_type", functionItem.pageType);
            intent.putExtra("mesh_address", mDeviceMeshAddress);
            startActivity(intent);
          } else {
            showToast(getActivity().getString(R.string.login_remind));
          }
        }
      });
    }

    /**
     * Both branches of the address check return the full list size; an unset list gives 0 tiles.
     */
    @Override public int getItemCount() {
      if (mFunctionItemList != null) {
        return mDeviceMeshAddress < 0x8000 ? mFunctionItemList.size() : mFunctionItemList.size();
      }
      return 0;
    }
  }

  /**
   * Holds the icon and title views found in breath_item_view, so binding avoids repeated lookups.
   */
  static class FunctionViewHolder extends RecyclerView.ViewHolder {
    ImageView mIcon;
    TextView mTitle;

    FunctionViewHolder(View itemView) {
      super(itemView);
      mTitle = (TextView) itemView.findViewById(R.id.breath_text);
      mIcon = (ImageView) itemView.findViewById(R.id.breath_img);
    }
  }
}
