/*
 * Creates the two starting mesh networks for a newly set up account, then opens MainActivity.
 * onCreate starts the asynchronous creation of a cloud mesh named from "My Home", then builds a
 * fixed local mesh synchronously. The local mesh is stored, made current and immediately triggers
 * enterMainPage, so this activity can finish before the cloud callback arrives. Both meshes end up
 * in the shared MeshAppState.meshes map and in AlarmDataStore.
 */
package com.braralor.Blueview.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.Blueview.R;
import com.braralor.Blueview.deal.SaveDataListener;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.MainActivity;

import unnamed.AccountInfoStore;
import unnamed.AlarmDataStore;
import unnamed.MeshAppState;
import unnamed.MeshNameGenerator;
import unnamed.MeshNameService;
import unnamed.PasswordGenerator;
import unnamed.StatusBarUtil;

public class GetStartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getstart);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_end_color));
        addRemoteNetwork("My Home");
        addLocalNetwork("Fulife");
    }

    //本地的局域网
    private void addLocalNetwork(String netName) {
        // The local mesh always uses the id "local_net_id", so each call writes to the same key in
        // MeshAppState.meshes.
        Mesh mesh = new Mesh();
        mesh.mGateWayArray = new SparseArray<>();
        mesh.netName = netName;
        mesh.localName = netName;
        mesh.password = "2846";
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";
        mesh.netId = "local_net_id";
        AlarmDataStore.getInstance().saveMesh(mesh);
        MeshAppState.meshes.put(mesh.netId, mesh);
        initMesh(mesh);
    }

    //远程默认的局域网
    private void addRemoteNetwork(final String netName) {
        // PasswordGenerator derives the cloud mesh name from netName. The SDK returns the mesh id
        // in onSuccess, and it is stored with AccountInfoStore.setNetId.
        TuyaBlueMesh.getMeshInstance().createBlueMesh(PasswordGenerator.generateNetName(netName), new IBlueMeshCreateCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismiss();
                showToast(errorCode + errorMessage);
            }

            @Override
            public void onSuccess(BlueMeshBean blueMesh) {
                Mesh mesh = new Mesh();
                mesh.mGateWayArray = new SparseArray<>();
                mesh.netName = netName;
                mesh.localName = MeshNameGenerator.generateLocalName();
                // The password is derived from the generated local name, so localName must be set
                // first.
                mesh.password = MeshNameGenerator.generatePassword(mesh.localName);
                mesh.factoryPassword = "2846";
                mesh.factoryName = "Fulife";
                mesh.netId = blueMesh.getMeshId();
                AccountInfoStore.setNetId(mesh.netId);
                // The mesh enters MeshAppState and AlarmDataStore only after MeshNameService
                // reports a successful save. On error it stays out of local state and a toast is
                // shown. It is not made current here; the local mesh is.
                MeshNameService.getInstance().saveMesh(mesh, new SaveDataListener() {
                    @Override
                    public void onSuccess() {
                        dismiss();
                        MeshAppState.meshes.put(mesh.netId, mesh);
                        MeshAppState.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
                        AlarmDataStore.getInstance().saveMesh(mesh);
                        MeshAppState.meshes.put(mesh.netId, mesh);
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

    private void initMesh(Mesh mesh) {
        MeshAppState.getInstance().setCurrentMesh(mesh);
        AccountInfoStore.setCurrentNetId(mesh.netId);
        MeshAppState.getInstance().initCurrentMesh();
        enterMainPage();
    }

    private void enterMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity gets "way" = 1 on this first-start path, while LoginActivity opens it
        // without that extra.
        intent.putExtra("way", 1);
        startActivity(intent);
        MeshAppState.activityStack.clear();
        this.finish();
    }
}
