/*
 * Shows one gateway: its name from the shared device map and, from the current mesh's gateway
 * array, the Wi-Fi name it is bound to. Both lookups use the mesh_address extra. A back button
 * closes the activity, and the firmware button opens the update page for this gateway.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import unnamed.BindGatewayBean;
import unnamed.DeviceInfo2;
import unnamed.MeshAppState;

/**
 * The gateway page (FourActivity page 3): the gateway at mesh_address, the Wi-Fi it is bound to
 * in the mesh's gateway array, and the way to its firmware update (ThirdContentActivity page 12).
 */
public class GatewayFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gateway_info, container, false);
        // With no mesh_address extra the address falls back to 1.
        int meshAddress = getActivity().getIntent().getIntExtra("mesh_address", 1);
        // Declared final because the firmware click listener captures it and reads devId only when
        // the button is tapped.
        final DeviceInfo2 gateway = MeshAppState.deviceBeans.get(meshAddress);
        // A null entry means no Wi-Fi binding is stored for this address, so the SSID line shows
        // gateway_not_configured.
        BindGatewayBean binding = MeshAppState.getInstance().getCurrentMesh().mGateWayArray.get(meshAddress);
        ((TextView) view.findViewById(R.id.gateway_name)).setText(gateway.name);
        ((TextView) view.findViewById(R.id.gateway_ssid)).setText(binding == null ? getString(R.string.gateway_not_configured) : binding.ssid);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.gateway_firmware_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 12);
                // net_id carries the gateway's devId, and page_type 12 selects the update page.
                intent.putExtra("net_id", gateway.devId);
                startActivity(intent);
            }
        });
        return view;
    }
}
