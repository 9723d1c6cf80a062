package com.braralor.Blueview.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.BlueMeshManager;
import unnamed.ConnectParams;
import unnamed.ConnectParamsBuilder;
import unnamed.MeshAppState;

/**
 * Settings screen that switches between the "local_net_id" mesh and a remote mesh, then reconnects
 * to it through TelinkLightService.
 */
public class NetModeFragment extends BaseFragment implements View.OnClickListener {


    private RelativeLayout mRlLocal;
    private RelativeLayout mRlRemote;

    private ImageView mImgLocal;
    private ImageView mImgRemote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_net_mode,
                container, false);

        initView(rootView);

        mRlLocal.setOnClickListener(this);
        mRlRemote.setOnClickListener(this);

        rootView.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    private void initView(View view) {

        mRlLocal = (RelativeLayout) view.findViewById(R.id.rl_mode_local);
        mRlRemote = (RelativeLayout) view.findViewById(R.id.rl_mode_remote);

        mImgLocal = (ImageView) view.findViewById(R.id.img_mode_local);
        mImgRemote = (ImageView) view.findViewById(R.id.img_mode_remote);

        // The layout's default checkbox marks are kept only when the current mesh's netName is
        // exactly "Fulife". Any other name shows remote as selected.
        if (!MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
            mImgLocal.setImageResource(R.drawable.checkbox_def);
            mImgRemote.setImageResource(R.drawable.checkbox_sel);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mode_local:
                mImgLocal.setImageResource(R.drawable.checkbox_sel);
                mImgRemote.setImageResource(R.drawable.checkbox_def);
                // Local mode needs no network check and leaves AccountInfoStore's remote flag as
                // it is.
                loginMesh(MeshAppState.meshes.get("local_net_id"));
                break;

            case R.id.rl_mode_remote:
                // Without a network, remote mode is refused and the checkbox marks stay unchanged.
                if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                    showToast(getString(R.string.ty_network_error));
                    break;
                }
                // 登录最后一次登录的mesh
                String netId = AccountInfoStore.getNetId();
                Mesh mesh = netId == null ? null : MeshAppState.meshes.get(netId);
                // With no stored net id, or one whose mesh was deleted, the first non-local entry
                // in the map's iteration order is used. If there is none, remote mode is refused
                // like without a network, and the flag and checkbox marks stay unchanged.
                if (mesh == null) {
                    // 获取第一个设备mesh登录
                    for (Map.Entry<String, Mesh> meshEntry : MeshAppState.meshes.entrySet()) {
                        if (!meshEntry.getKey().equals("local_net_id")) {
                            mesh = meshEntry.getValue();
                            break;
                        }
                    }
                }
                if (mesh == null) {
                    showToast(getString(R.string.ty_network_error));
                    break;
                }
                AccountInfoStore.setRemoteMode(true);
                mImgLocal.setImageResource(R.drawable.checkbox_def);
                mImgRemote.setImageResource(R.drawable.checkbox_sel);
                loginMesh(mesh);
                break;
            default:
                break;
        }

    }

    /**
     * Order matters. The current mesh is set first. Then, for a remote id, the net id is stored and
     * the Tuya blue mesh rebuilt; for local it is cleared. Then any live Telink session is dropped,
     * and the reconnect runs 1000 ms later.
     */
    private void loginMesh(final Mesh mesh) {
        MeshAppState.getInstance().setCurrentMesh(mesh);
        MeshAppState.getInstance().initCurrentMesh();

        if (!mesh.netId.equals("local_net_id")) {
            // Only a remote mesh is remembered, so remote mode returns to it after local mode.
            AccountInfoStore.setNetId(mesh.netId);
            MeshAppState.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
            BlueMeshManager.getInstance().connect();
            BlueMeshManager.getInstance().refresh();
        } else {
            // SearchFragment allows group control when blueMesh is non-null, so local mode must
            // clear it.
            MeshAppState.blueMesh = null;
        }

        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }

        // 这里延迟1s连接
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mesh is final, so the delayed reconnect uses the mesh picked at click time.
                loginNewNetwork(mesh);
            }
        }, 1000);
    }

    /**
     * Logs in with the mesh's localName and password as credentials and auto notification on, then
     * closes this screen.
     */
    private void loginNewNetwork(Mesh mesh) {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        final ConnectParams connectParams = ConnectParamsBuilder.newConnectParams();
        connectParams.setMeshName(mesh.localName);
        connectParams.setPassword(mesh.password);
        connectParams.setTimeoutSeconds(7);
        connectParams.setAutoEnableNotification(true);
        TelinkLightService.Instance().autoConnect(connectParams);

        dismiss();
    }

}
