/*
 * Resolves a gateway device from MeshAppState, either through the mesh_address extra or by
 * scanning for the first device of a matching type, and pre-fills an SSID field. The bind button
 * checks both values, then bind writes a BindGatewayBean as JSON to the current mesh's cloud
 * records. Only when that write succeeds does it store the bean in the mesh's gateway array,
 * persist the mesh through AlarmDataStore and open FourActivity. The progress dialog shown before
 * the request is dismissed in both callbacks.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.tuya.smart.sdk.TuyaMeshRecords;
import com.tuya.smart.sdk.api.IResultCallback;

import unnamed.AlarmDataStore;
import unnamed.BindGatewayBean;
import unnamed.DeviceInfo2;
import unnamed.MeshAppState;

/**
 * Gateway Wi-Fi (ThirdContentActivity page 13): binds a gateway of the current mesh to a Wi-Fi
 * network in the cloud, under "gateway_" + its address, which GatewayManager reads, and keeps the
 * binding in the mesh's gateway array. The gateway reminder opens it with SSID and mesh_address;
 * the settings open it without, for the mesh's first gateway and the phone's Wi-Fi.
 */
public class GatewayWifiFragment extends BaseFragment {
    /**
     * Stays null when neither the extra nor the scan finds a device; the bind button then only
     * shows a toast.
     */
    private DeviceInfo2 mGateway;
    private EditText mSsid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gateway_wifi, container, false);
        Intent intent = getActivity().getIntent();
        // With no extra the key is 0, and SparseArray.get returns null for an absent key, which
        // sends control into the scan below.
        mGateway = MeshAppState.deviceBeans.get(intent.getIntExtra("mesh_address", 0));
        for (int i = 0; mGateway == null && i < MeshAppState.deviceBeans.size(); i++) {
            // Matches on the high byte of deviceType, for example 0xc101 >> 8 == 0xc1; the loop
            // condition stops at the first hit.
            if (MeshAppState.deviceBeans.valueAt(i).deviceType >> 8 == 0xc1) {
                mGateway = MeshAppState.deviceBeans.valueAt(i);
            }
        }
        ((TextView) view.findViewById(R.id.gateway_name)).setText(mGateway == null ? getString(R.string.no_gateway) : mGateway.name);
        mSsid = view.findViewById(R.id.gateway_ssid);
        String ssid = intent.getStringExtra("SSID");
        // An SSID passed by the caller wins over the phone's current Wi-Fi.
        mSsid.setText(ssid != null ? ssid : WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.bind_gateway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGateway == null) {
                    showToast(R.string.no_gateway);
                } else if (TextUtils.isEmpty(mSsid.getText().toString().trim())) {
                    showToast(R.string.please_connect_wifi);
                } else {
                    bind(mSsid.getText().toString().trim());
                }
            }
        });
        return view;
    }

    private void bind(String ssid) {
        final Mesh mesh = MeshAppState.getInstance().getCurrentMesh();
        final BindGatewayBean binding = new BindGatewayBean();
        binding.meshId = mGateway.meshAddress;
        binding.ssid = ssid;
        binding.gatewayBLEDevId = mGateway.devId;
        showDialog(getActivity());
        // The key is built from the gateway's mesh address, so address 5 gives "gateway_5", and a
        // second bind overwrites that record.
        TuyaMeshRecords.put(mesh.netId, "gateway_" + binding.meshId, JSON.toJSONString(binding), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                dismiss();
                showToast(error);
            }

            @Override
            public void onSuccess() {
                dismiss();
                // The local gateway array changes only after the cloud accepted the record, so the
                // two stay in step on failure.
                mesh.mGateWayArray.put(binding.meshId, binding);
                AlarmDataStore.getInstance().saveMesh(mesh);
                showToast(R.string.success);
                // The fragment may have been detached while the request ran, so the activity is
                // checked before it is used.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 3);
                    intent.putExtra("mesh_address", binding.meshId);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }
}
