/*
 * Holds the home screen's vertical RecyclerView and its LinearAdapter, and exposes refresh calls
 * for the host. Both notifyDataSetChanged variants go through runOnList, which moves the work onto
 * the UI thread and drops it when there is no activity or no adapter. refreshGroup and scrollToTop
 * check for null themselves but run on the caller's thread. onDestroy releases the adapter and
 * sets it to null, which turns every later refresh into a no-op.
 */
package com.braralor.Blueview.ui.fragment.mainpages;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.adapter.LinearAdapter;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.ShowRefreshDataListener;

import unnamed.DeviceInfo2;

/**
 * The home list: LinearAdapter's group section and device grid, refreshed by MainActivity.
 * Every refresh is a no-op until the view exists and after onDestroy; a full refresh lets the
 * host re-check its refresh reminder.
 */
public class DeviceListFragment extends BaseFragment {

    /**
     * Null before onCreateView and after onDestroy; every refresh path tests this field.
     */
    private LinearAdapter mLinearAdapter;
    private RecyclerView mShowRecyclerView;
    private ShowRefreshDataListener mShowRefreshDataListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_list, container, false);
        mShowRecyclerView = contentView.findViewById(R.id.show_data);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLinearAdapter = new LinearAdapter(getActivity());
        mShowRecyclerView.setAdapter(mLinearAdapter);
        return contentView;
    }

    public void setShowRefreshDataListener(ShowRefreshDataListener listener) {
        mShowRefreshDataListener = listener;
    }

    public void scrollToTop() {
        // The list view exists only after onCreateView, so an earlier call does nothing.
        if (mShowRecyclerView != null) {
            mShowRecyclerView.scrollToPosition(0);
        }
    }

    public void refreshGroup() {
        // Unlike the notifyDataSetChanged variants, this runs on the calling thread.
        if (mLinearAdapter != null) {
            mLinearAdapter.refreshGroup();
        }
    }

    public void notifyDataSetChanged() {
        runOnList(new Runnable() {
            @Override
            public void run() {
                // After a full refresh, a listener set through setShowRefreshDataListener is told
                // to hide its refresh text.
                mLinearAdapter.refreshData();
                if (mShowRefreshDataListener != null) {
                    mShowRefreshDataListener.dismissRefreshText();
                }
            }
        });
    }

    /**
     * code 2 updates one device and 3 removes it from the grid; before the grid is bound the whole
     * list is redrawn.
     */
    public void notifyDataSetChanged(final DeviceInfo2 info, final int code) {
        runOnList(new Runnable() {
            @Override
            public void run() {
                // findViewHolderForAdapterPosition returns null for a position not in the current
                // layout. The single-device update is therefore used only while row 1 is laid out;
                // otherwise the whole list is redrawn.
                if (mShowRecyclerView.findViewHolderForAdapterPosition(1) != null) {
                    mLinearAdapter.refreshData(info, code);
                } else {
                    mLinearAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void runOnList(final Runnable action) {
        // Once the fragment is detached there is no activity to post to, so the refresh is
        // dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is checked again when the posted code runs, because onDestroy may
                // have set it to null after the refresh was posted.
                if (mLinearAdapter != null) {
                    action.run();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released before the field is cleared, so it is released only once and
        // later refreshes see null.
        if (mLinearAdapter != null) {
            mLinearAdapter.release();
        }
        mLinearAdapter = null;
    }
}
