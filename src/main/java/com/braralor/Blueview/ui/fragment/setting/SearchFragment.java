/*
 * Builds one searchable list from MeshAppState's devices and groups, sorts it once, and filters it
 * as the user types. findData fills mSearchBeanList and copies it into mResultList. The text
 * watcher and the clear button rebuild mResultList from that master list. The adapter reads only
 * mResultList. Each item carries a type, 0 for a device and 1 for a group, and that type decides
 * the icon source and which activity each row button opens. findData must run after the adapter is
 * attached, because it calls notifyDataSetChanged on mSearchAdapter.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.utils.SearchUtils.SearchEditText;
import com.braralor.Blueview.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DeviceInfo2;
import unnamed.GroupBean;
import unnamed.ImageLoader;
import unnamed.MeshAppState;
import unnamed.MeshNameUtils;
import unnamed.PinyinUtils;
import unnamed.SearchBean;
import unnamed.SearchItemComparator;

//搜索设备和分组
public class SearchFragment extends BaseFragment {

    private SearchEditText mSearchEditText;
    private SearchAdapter mSearchAdapter;
    private RecyclerView mSearchRecyclerView;
    /**
     * mSearchBeanList holds every searchable item, sorted once in findData. mResultList is what
     * the adapter shows and is rebuilt from it on every change.
     */
    private List<SearchBean> mSearchBeanList = new ArrayList<>();
    private List<SearchBean> mResultList = new ArrayList<>();
    /**
     * Shown only while the search text is non-empty; tapping it hides it again and restores the
     * full list.
     */
    private ImageView mIvClearData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mSearchEditText = (SearchEditText) view.findViewById(R.id.main_search);
        mIvClearData = (ImageView) view.findViewById(R.id.clear_data);
        // Only the list is reset here: mSearchEditText keeps its text, so the list can show every
        // item while the old query is still visible.
        mIvClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvClearData.setVisibility(View.GONE);
                mResultList.clear();
                switchData();
                mSearchAdapter.notifyDataSetChanged();
            }
        });
        mSearchRecyclerView = (RecyclerView) view.findViewById(R.id.show_search_data);
        mSearchAdapter = new SearchAdapter();
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must follow setAdapter, because findData notifies mSearchAdapter at its end. It appends
        // to both lists without clearing them, so a second call would show every item twice.
        findData();
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon tracks the text: for example, typing "a" shows it, and deleting
                // back to "" hides it.
                if (!TextUtils.isEmpty(s.toString())) {
                    mIvClearData.setVisibility(View.VISIBLE);
                } else {
                    mIvClearData.setVisibility(View.GONE);
                }
                // Matching is a case-sensitive substring test on either the name's pinyin or the
                // raw name. Empty text matches every item, since contains("") is true. Results
                // keep the sorted order of mSearchBeanList.
                mResultList.clear();
                for (SearchBean searchBean : mSearchBeanList) {
                    if (PinyinUtils.toPinyin(searchBean.getName()).contains(s.toString()) || searchBean.getName().contains(s.toString())) {
                        mResultList.add(searchBean);
                    }
                }
                mSearchAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Appends without clearing, so callers clear mResultList first.
     */
    private void switchData() {
        for (SearchBean bean : mSearchBeanList) {
            mResultList.add(bean);
        }
    }

    /**
     * Walks deviceBeans and groupBeans by index with valueAt. Devices whose status is OFFLINE are
     * left out, while every group is kept. Devices get type 0 and their drawable iconRes; groups
     * get type 1 and their status value in the icon slot. The combined list is then sorted and
     * copied into mResultList.
     */
    private void findData() {
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            DeviceInfo2 item = MeshAppState.deviceBeans.valueAt(i);
            // refresh runs before connectionStatus is read, so the offline test uses the device's
            // updated state.
            item.refresh();
            if (item.connectionStatus == ConnectionStatus.OFFLINE)
                continue;
            SearchBean searchBean = new SearchBean();
            searchBean.setIconRes(item.iconRes);
            searchBean.setMeshId(item.meshAddress);
            searchBean.setName(item.name);
            searchBean.setKeyword(MeshNameUtils.buildKeyword(item.name));
            searchBean.setType(0);
            mSearchBeanList.add(searchBean);
        }
        for (int i = 0; i < MeshAppState.groupBeans.size(); i++) {
            GroupBean bean = MeshAppState.groupBeans.valueAt(i);
            SearchBean searchBean = new SearchBean();
            // For a group, the icon is the status number, which onBindViewHolder later turns into
            // a file name such as "3.png" for status 3.
            searchBean.setIconRes(bean.status);
            searchBean.setMeshId(bean.localId);
            searchBean.setName(bean.groupName);
            searchBean.setKeyword(MeshNameUtils.buildKeyword(bean.groupName));
            searchBean.setType(1);
            mSearchBeanList.add(searchBean);
        }
        // This sort runs only once. Later filtering walks mSearchBeanList in order, so the results
        // stay in the order SearchItemComparator sets.
        Collections.sort(mSearchBeanList, new SearchItemComparator());
        for (SearchBean bean : mSearchBeanList) {
            mResultList.add(bean);
        }
        mSearchAdapter.notifyDataSetChanged();
    }


    /**
     * Every position and the item count come from mResultList, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    class SearchAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with no parent, so layout parameters declared on the row's root
            // element are not applied.
            View view = View.inflate(getActivity(), R.layout.view_search_item, null);
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            final SearchBean searchBean = mResultList.get(position);

            // A device's iconRes is a drawable resource id. A group's value is appended with
            // ".png" and passed to ImageLoader.loadBitmap instead.
            if (searchBean.getType() == 0) {
                searchViewHolder.mSearchImg.setImageResource(searchBean.getIconRes());
            } else {
                searchViewHolder.mSearchImg.setImageBitmap(ImageLoader.loadBitmap(getActivity(), searchBean.getIconRes() + ".png"));
            }
            searchViewHolder.mTvName.setText(searchBean.getName());

            // The listeners capture the final searchBean, so a tap acts on the item this holder
            // was last bound to.
            searchViewHolder.mControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchBean.getType() == 0) {
                        // the device type sits in the high bits of the type code
                        if ((MeshAppState.deviceBeans.get(searchBean.getMeshId()).deviceType >> 12) == 10) {
                            // Reached only for deviceType 0xA000 to 0xAFFF (40960 to 45055), e.g.
                            // 0xA001 >> 12 = 10. Any other device type does nothing on tap.
                            final Intent intent = new Intent(getActivity(), SecondActivity.class);
                            // A device row's control action always passes a brightness of 50,
                            // together with page type 1.
                            intent.putExtra("mesh_address", searchBean.getMeshId());
                            intent.putExtra("page_type", 1);
                            intent.putExtra("brightness", 50);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        // A group's control action opens only when the Telink service is logged in
                        // or a Tuya blue mesh exists (remote mode). Otherwise it shows the offline
                        // toast.
                        if (TelinkLightService.Instance().isLogin() || MeshAppState.blueMesh != null) {
                            final Intent intent = new Intent(getActivity(), SecondActivity.class);
                            intent.putExtra("mesh_address", searchBean.getMeshId());
                            // Every group opens with the all-devices title string, not the group's
                            // own name.
                            intent.putExtra("name", getActivity().getString(R.string.all_device));
                            intent.putExtra("page_type", 1);
                            getActivity().startActivity(intent);
                        } else {
                            showToast(R.string.offline_reminder);
                        }
                    }
                }
            });
            // The manage action does no connection check. Devices open FourActivity and groups
            // open SecondActivity, both with page type 2.
            searchViewHolder.mManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchBean.getType() == 0) {
                        Intent intent = new Intent(getActivity(), FourActivity.class);
                        intent.putExtra("mesh_address", searchBean.getMeshId());
                        intent.putExtra("page_type", 2);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SecondActivity.class);
                        intent.putExtra("mesh_address", searchBean.getMeshId());
                        intent.putExtra("page_type", 2);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResultList.size();
        }
    }

    /**
     * Looks up the four row views once per holder, so binding can reuse them.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {

        public ImageView mSearchImg;
        public TextView mTvName;
        public TextView mControl;
        public TextView mManage;

        public SearchViewHolder(View itemView) {
            super(itemView);
            mSearchImg = (ImageView) itemView.findViewById(R.id.search_img);
            mTvName = (TextView) itemView.findViewById(R.id.search_name);
            mControl = (TextView) itemView.findViewById(R.id.control);
            mManage = (TextView) itemView.findViewById(R.id.manage);
        }
    }
}
