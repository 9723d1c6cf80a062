/*
 * Shows the user's mesh networks in a list and lets them switch to, create, rename or delete one.
 * The list mMeshes is copied from the shared MeshAppState.meshes map, leaving out meshes with the
 * reserved factory name. It is rebuilt each time MeshSyncManager reports a refresh, which onResume
 * asks for. Switching goes through loginMesh, which updates the shared current mesh and stored
 * ids, opens the cloud mesh and drops any Telink session; one second later loginNewNetwork
 * auto-connects to the new mesh and closes the loading dialog. A new mesh is created in the cloud
 * first, then saved through MeshNameService, then recorded locally and switched to.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.Blueview.R;
import com.braralor.Blueview.deal.SaveDataListener;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.interfaces.SynchNetworkDataListener;
import com.braralor.Blueview.views.DividerGridItemDecoration;
import com.braralor.Blueview.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.AlarmDataStore;
import unnamed.AlarmUtils;
import unnamed.ConnectParams;
import unnamed.ConnectParamsBuilder;
import unnamed.BlueMeshManager;
import unnamed.MeshNameGenerator;
import unnamed.MeshNameService;
import unnamed.MeshSyncManager;
import unnamed.MeshAppState;
import unnamed.DeviceStateBean;

/**
 * Registers itself with MeshSyncManager in onCreateView and unregisters in onDestroy, so
 * refreshSuccess can rebuild the list only while the fragment exists.
 */
public class ManageNetworkFragment extends BaseFragment implements SynchNetworkDataListener {
    private View mView;
    private RecyclerView mNetWorkView;
    private NetworkListAdapter mNetworkListAdapter;
    private ImageView mAddNetwork;
    /**
     * netId of the active mesh, compared with each row's netId in onBindViewHolder to choose the
     * row layout; read from MeshAppState in onCreateView and replaced in loginMesh.
     */
    public String mCurrNetWorkId;
    /**
     * Backing list of the adapter, holding the same Mesh objects as the shared map; the add and
     * rename dialogs also use it for their duplicate-name checks.
     */
    public List<Mesh> mMeshes = new ArrayList<>();
    /**
     * Blocks a second popup while one is open; it is cleared by the popup's dismiss listener and
     * also by the scan and cancel buttons.
     */
    private boolean isShowPop;// whether the add-network popup is showing
    /**
     * Tags the scan request so onActivityResult can tell its result apart from others.
     */
    private final static int REQUEST_CODE = 1;
    /**
     * Limit in bytes of the default-charset encoding, not in characters; with Android's UTF-8
     * default, ten ASCII letters pass but four three-byte characters give 12 bytes and are
     * rejected.
     */
    private static final int NAME_LENGTH = 10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_chose_network, null);
        mNetWorkView = (RecyclerView) mView.findViewById(R.id.network_list);
        mAddNetwork = (ImageView) mView.findViewById(R.id.add_new_network);
        View backView = mView.findViewById(R.id.ll_back_view);
        mNetWorkView.setItemAnimator(new DefaultItemAnimator());
        // Registered before the adapter is created, which is why refreshSuccess checks the adapter
        // for null before notifying it.
        MeshSyncManager.getInstance().setSyncListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowPop) {
                    popWindow(v);
                }
            }
        });
        // The shared map is loaded from local storage only on first use, so later screens reuse
        // the same map and Mesh objects.
        if (MeshAppState.meshes == null) {
            MeshAppState.meshes = AlarmDataStore.getInstance().loadMeshes();
        }
        // Meshes carrying the reserved name are hidden from the list; each netName must be
        // non-null here or equals throws.
        for (Map.Entry<String, Mesh> entry : MeshAppState.meshes.entrySet()) {
            if (!entry.getValue().netName.equals("Fulife")) {
                mMeshes.add(entry.getValue());
            }
        }
        // The current mesh must already be set, since its netId is read without a null check.
        mCurrNetWorkId = MeshAppState.getInstance().getCurrentMesh().netId;
        mNetWorkView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNetWorkView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 4, getActivity().getResources().getColor(R.color.status_bar)));
        mNetworkListAdapter = new NetworkListAdapter();
        mNetWorkView.setAdapter(mNetworkListAdapter);
        Log.i("mesh_app", JSON.toJSONString(mMeshes));
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks for a fresh mesh list each time the screen becomes visible; the answer arrives
        // through refreshSuccess or refreshFail.
        MeshSyncManager.getInstance().queryBlueMeshes();
    }

    @Override
    public void refreshSuccess() {
        // The list is rebuilt from scratch so meshes removed from the shared map no longer appear.
        mMeshes.clear();
        for (Map.Entry<String, Mesh> entry : MeshAppState.meshes.entrySet()) {
            if (!entry.getValue().netName.equals("Fulife")) {
                mMeshes.add(entry.getValue());
            }
        }
        // If the current mesh's id is no longer in the refreshed map, the app switches to the
        // first listed mesh, if one is left, before the current mesh is initialised.
        if(MeshAppState.meshes.get(MeshAppState.getInstance().getCurrentMesh().netId) == null && !mMeshes.isEmpty()){
            loginMesh(mMeshes.get(0));
        }
        // Runs whether or not a switch happened; when every remaining mesh is filtered out, the
        // old current mesh stays selected.
        MeshAppState.getInstance().initCurrentMesh();
        if (mNetworkListAdapter != null) {
            mNetworkListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures are ignored, so the list keeps its previous contents.
     */
    @Override
    public void refreshFail(String errorMsg) {
    }

    class NetworkListAdapter extends RecyclerView.Adapter {

        private NetworkListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(getActivity(), R.layout.fragment_network_chose_item, null);
            return new NetworkListViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The position indexes mMeshes directly, so the list may only change on the UI thread
            // followed by notifyDataSetChanged.
            final Mesh mesh = mMeshes.get(position);
            final NetworkListViewHolder networkHolder = (NetworkListViewHolder) holder;
            networkHolder.mTvName.setText(mesh.netName);


            // The row with the fixed default name cannot be swiped open, so its swipe delete menu
            // is out of reach.
            if ("My Home".equals(mesh.netName)) {
                networkHolder.mSwipeMenu.setSwipeEnable(false);
                networkHolder.mDeleteNetWork.setVisibility(View.GONE);
                networkHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_bg);
                networkHolder.mIvEditName.setVisibility(View.GONE);
            } else
            {
                networkHolder.mSwipeMenu.setSwipeEnable(true);
                networkHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_gray_bg);
                networkHolder.mDeleteNetWork.setVisibility(View.VISIBLE);
                networkHolder.mIvEditName.setVisibility(View.VISIBLE);
            }
            // Whatever the branch above set, the edit icon ends hidden on every row.
            networkHolder.mIvEditName.setVisibility(View.GONE);
            // The active row shows the add-device button and the counts from the shared group and
            // device lists; every other row gets the choose icon and a delete button, with blank
            // counts. For example, a non-active row with the default name still gets its delete
            // button made visible here, although its swipe stays disabled.
            if (mesh.netId.equals(mCurrNetWorkId)) {
                networkHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_bg);
                networkHolder.mAddDevice.setVisibility(View.VISIBLE);
                networkHolder.mDeleteNetWork.setVisibility(View.GONE);
                networkHolder.mIvChose.setVisibility(View.GONE);
                networkHolder.mAddDevice.setVisibility(View.VISIBLE);
                networkHolder.mChangeMode.setVisibility(View.VISIBLE);
                networkHolder.mGroNum.setText("" + MeshAppState.groupBeans.size());
                networkHolder.mTvDevNum.setText("" + MeshAppState.deviceBeans.size());
            } else {
                networkHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_gray_bg);
                networkHolder.mIvChose.setVisibility(View.VISIBLE);
                networkHolder.mAddDevice.setVisibility(View.GONE);
                networkHolder.mDeleteNetWork.setVisibility(View.VISIBLE);
                networkHolder.mChangeMode.setVisibility(View.INVISIBLE);
                networkHolder.mGroNum.setText("");
                networkHolder.mTvDevNum.setText("");
            }
            // Tapping the choose icon on the active row does nothing; otherwise a loading dialog
            // opens, the app switches meshes and the id is stored as the last mesh, so it can be
            // restored next time.
            networkHolder.mIvChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mesh.netId.equals(mCurrNetWorkId)) {
                        return;
                    }
                    showDialog(getActivity());
                    loginMesh(mesh);
                    AccountInfoStore.setLastMeshId(mesh.netId);
                }
            });
            networkHolder.mAddDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 4);
                    startActivity(intent);
                }
            });
            networkHolder.mChangeNetworkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rename is keyed by netId, so it still finds the mesh in the shared map
                    // after its name changes.
                    renameNetwork(mesh.netId);
                }
            });
            networkHolder.mDeleteNetWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed first, so the row is never left open, whichever
                    // branch returns below.
                    networkHolder.mSwipeMenu.smoothClose();
                    // The active mesh cannot be deleted; the user must switch to another one
                    // first.
                    if (mesh.netId.equals(mCurrNetWorkId)) {
                        showToast(getResources().getString(R.string.delete_current_network_reminder));
                        return;
                    }
                    if (mMeshes.size() == 0) {
                        showToast(getResources().getString(R.string.delete_default_network_reminder));
                        return;
                    }
                    showDialog(getActivity());
                    // The cloud removal runs first, and local state changes only in onSuccess, so
                    // a failed call leaves the list, map and storage as they were.
                    TuyaBlueMesh.newBlueMeshInstance(mesh.netId).removeMesh(new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                            dismiss();
                        }

                        @Override
                        public void onSuccess() {
                            // On success the mesh is removed from the adapter list, the shared map
                            // and local storage. The adapter update is posted to the UI thread
                            // while the screen is still there.
                            mMeshes.remove(mesh);
                            MeshAppState.meshes.remove(mesh.netId);
                            AlarmDataStore.getInstance().removeMesh(mesh);
                            if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNetworkListAdapter.notifyDataSetChanged();
                                    dismiss();
                                }
                            });
                        }
                    });
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows mMeshes, which is why every change to that list is followed by
            // notifyDataSetChanged.
            return mMeshes.size();
        }
    }

    /**
     * Called from a row tap, from refreshSuccess and after a mesh is created. Shared state and
     * stored ids are updated before anything connects, mCurrNetWorkId is changed so rows redraw
     * with the new active mesh, and any Telink login is disconnected before the delayed
     * auto-connect is queued on the main handler.
     */
    private void loginMesh(final Mesh mesh) {
        MeshAppState.getInstance().setCurrentMesh(mesh);
        MeshAppState.getInstance().initCurrentMesh();
        AccountInfoStore.setCurrentNetId(mesh.netId);
        // An empty netId leaves MeshAppState.blueMesh null, so no cloud connect or refresh is
        // started for that mesh.
        if (!TextUtils.isEmpty(mesh.netId)) {
            // The listed meshes are all cloud meshes; remote mode returns to this one.
            AccountInfoStore.setNetId(mesh.netId);
            MeshAppState.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
            BlueMeshManager.getInstance().connect();
            BlueMeshManager.getInstance().refresh();
        } else {
            MeshAppState.blueMesh = null;
        }
        mCurrNetWorkId = mesh.netId;
        // The disconnect is only sent when a Telink session is logged in; loginNewNetwork runs
        // after the one-second delay either way.
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginNewNetwork(mesh);
            }
        },1000);

    }

    class NetworkListViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout mSwipeMenu;
        ImageView mDeleteNetWork;
        TextView mTvName;
        TextView mTvDevNum;
        TextView mGroNum;
        View mChangeNetworkName;
        ImageView mIvChose;
        TextView mAddDevice;
        ImageView mIvEditName;
        View mChangeMode;

        /**
         * Looks up each child view once per inflated row, so binding only sets text, visibility
         * and listeners.
         */
        NetworkListViewHolder(View itemView) {
            super(itemView);

            // Shown only on the active row; other rows make it INVISIBLE, so the row keeps its
            // height.
            mChangeMode = itemView.findViewById(R.id.rl_change_name_text);

            mSwipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenu);
            mDeleteNetWork = (ImageView) itemView.findViewById(R.id.delete_network);
            mTvName = (TextView) itemView.findViewById(R.id.network_name);
            mTvDevNum = (TextView) itemView.findViewById(R.id.device_num);
            mGroNum = (TextView) itemView.findViewById(R.id.group_num);
            mChangeNetworkName = itemView.findViewById(R.id.edit_network_name);
            mIvChose = (ImageView) itemView.findViewById(R.id.choose_current_network);
            mAddDevice = (TextView) itemView.findViewById(R.id.network_add_device);
            mIvEditName = (ImageView) itemView.findViewById(R.id.img_edit_name);
        }
    }

    /**
     * Opens a popup as wide as the screen and a quarter of the screen height, anchored at the
     * bottom; outside touches close it.
     */
    private void popWindow(View popView) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, AlarmUtils.getScreenWidth(getActivity()), AlarmUtils.getScreenHeight(getActivity()) / 4);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        // The flag is set before the popup is shown, so a quick second tap on the add icon cannot
        // open another one.
        isShowPop = true;
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                isShowPop = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        TextView localAdd = (TextView) view.findViewById(R.id.local_add_new_network);
        localAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addLocalNetwork();
            }
        });
        TextView scanAdd = (TextView) view.findViewById(R.id.scan_qr_code_add_network);
        // The scan option is hidden, so only local add and cancel can be reached from this popup.
        scanAdd.setVisibility(View.GONE);
        scanAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPop = false;
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivityForResult(intent, REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPop = false;
                popupWindow.dismiss();
            }
        });
        // When the device has a navigation bar, the popup is raised by its height so the bar does
        // not cover it.
        if (AlarmUtils.hasNavigationBar(getActivity())) {
            popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, AlarmUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Only passes the result to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * The dialog is shown before its content view is set, so its window exists. Clearing these
     * flags lets the EditText in the custom layout receive the soft keyboard.
     */
    private void addLocalNetwork() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.custom_change_network_dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText editText = (EditText) window.findViewById(R.id.new_network_name);
        editText.setHint(R.string.new_home_name);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus and the keyboard toggle are posted 100 ms later, after the dialog has been laid
        // out.
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

        Button ok = (Button) window.findViewById(R.id.add_new_network_ok);
        Button cancel = (Button) window.findViewById(R.id.add_new_network_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name of only spaces counts as empty. The
                // reserved name is checked separately because meshes with it are filtered out of
                // mMeshes and would pass the duplicate loop. Question marks are refused in both
                // their ASCII and full-width forms.
                String netName = editText.getText().toString().trim();
                if ("Fulife".equals(netName)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }
                if (TextUtils.isEmpty(netName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                if (netName.contains("?") || netName.contains("？")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }
                if (netName.getBytes().length > NAME_LENGTH) {
                    showToast(getString(R.string.netname_too_long));
                    return;
                }
                // The comparison is exact and case-sensitive, so a name that differs from an
                // existing one only in letter case is accepted.
                for (Mesh mesh : mMeshes) {
                    if (netName.equals(mesh.netName)) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                // The dialog closes only after every check passes, so a rejected name can be
                // corrected in place.
                dialog.dismiss();
                addNewNetwork(netName);
            }
        });

    }

    /**
     * Opens the same kind of input dialog as addLocalNetwork, but only checks the new name for
     * emptiness and for duplicates among listed meshes.
     */
    private void renameNetwork(final String netId) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.view_change_network_name);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText editText = (EditText) window.findViewById(R.id.new_network_name);
        editText.setHint(R.string.new_home_name);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

        Button ok = (Button) window.findViewById(R.id.add_new_network_ok);
        Button cancel = (Button) window.findViewById(R.id.add_new_network_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String netName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(netName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                for (Mesh mesh : mMeshes) {
                    if (netName.equals(mesh.netName)) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                // The cloud rename runs first. On success, the Mesh in the shared map is changed
                // in place; mMeshes holds the same object, so the row shows the new name without
                // being rebuilt.
                TuyaBlueMesh.newBlueMeshInstance(netId).renameMesh(netName, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(code);
                    }

                    @Override
                    public void onSuccess() {
                        // The map is looked up by the netId that was captured when the row was
                        // bound.
                        final Mesh mesh = MeshAppState.meshes.get(netId);
                        mesh.netName = netName;
                        MeshNameService.getInstance().saveMesh(mesh, new SaveDataListener() {
                            @Override
                            public void onSuccess() {
                                // Nothing is left to redraw once the screen is gone.
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNetworkListAdapter.notifyDataSetChanged();
                                    }
                                });
                                // The dialog stays open when the save fails, so the toast shows
                                // over the entered name.
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                showToast(errorMsg);
                            }
                        });
                    }
                });
            }
        });

    }

    // create a new network
    private void addNewNetwork(final String name) {
        // The loading dialog opened here is closed on either error path, or by loginNewNetwork
        // after the switch.
        showDialog(getActivity());
        TuyaBlueMesh.getMeshInstance().createBlueMesh(name, new IBlueMeshCreateCallback() {
            @Override
            public void onError(String code, String error) {
                dismiss();
                showToast(code + error);
            }

            @Override
            public void onSuccess(BlueMeshBean blueMeshBean) {
                // The new mesh starts with empty gateway, alarm and bind arrays and a fresh state
                // bean. Its local name is generated, its password is derived from that name, and
                // its factory credentials are fixed values.
                final Mesh mesh = new Mesh();
                mesh.mGateWayArray = new SparseArray<>();
                mesh.netName = name;
                mesh.localName = MeshNameGenerator.generateLocalName();
                mesh.password = MeshNameGenerator.generatePassword(mesh.localName);
                mesh.factoryPassword = "2846";
                mesh.factoryName = "Fulife";
                mesh.netId = blueMeshBean.getMeshId();
                mesh.mAlarmBeanSparseArray = new SparseArray<>();
                mesh.mBindBeanSparseArray = new SparseArray<>();
                mesh.mDayNightBean = new DeviceStateBean();
                MeshNameService.getInstance().saveMesh(mesh, new SaveDataListener() {
                    @Override
                    public void onSuccess() {
                        // Only after the remote save succeeds is the mesh added to the shared map,
                        // local storage and the list, and then switched to.
                        MeshAppState.meshes.put(mesh.netId, mesh);
                        AlarmDataStore.getInstance().saveMesh(mesh);
                        mMeshes.add(mesh);
                        loginMesh(mesh);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        dismiss();
                        showToast(errorMsg);
                    }
                });

            }
        });
    }

    private void loginNewNetwork(Mesh mesh) {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        // Idle mode is set before auto-connecting with the mesh's local name and password. Auto
        // notification is enabled.
        final ConnectParams connectParams = ConnectParamsBuilder.newConnectParams();
        connectParams.setMeshName(mesh.localName);
        connectParams.setPassword(mesh.password);
        // The auto-connect gives up after seven seconds.
        connectParams.setTimeoutSeconds(7);
        connectParams.setAutoEnableNotification(true);
        TelinkLightService.Instance().autoConnect(connectParams);
        // Closes the loading dialog opened by showDialog in the row tap or addNewNetwork. The list
        // is redrawn only while the screen is still there.
        dismiss();
        // The redraw picks up the new mCurrNetWorkId, which moves the active-row layout to the new
        // mesh.
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNetworkListAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful scan request is handled here.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            data.getStringExtra("res_text");

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the sync manager no longer calls refreshSuccess on this destroyed
        // fragment.
        MeshSyncManager.getInstance().setSyncListener(null);
    }
}
