package com.braralor.Blueview.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.account.LoginActivity;
import com.braralor.Blueview.ui.activity.account.PhoneResetPasswordActivity;
import com.braralor.Blueview.ui.activity.account.ResetEmailPasswordActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import unnamed.AccountInfoStore;
import unnamed.DeviceInfoBean;
import unnamed.MeshAppState;
import unnamed.SessionManager;

/**
 * The settings' account page: the signed-in account, changing its password (the reset screens in
 * change-password mode) and logging out.
 */
public class AccountInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        final DeviceInfoBean account = AccountInfoStore.getAccountInfo();
        TextView name = view.findViewById(R.id.tv_account_name);
        name.setText(account.deviceId);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.rl_account_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset screens read the account from the store; logway 1 is change-password.
                Intent intent = new Intent(getActivity(), ValidatorUtil.isEmail(account.deviceId)
                        ? ResetEmailPasswordActivity.class : PhoneResetPasswordActivity.class);
                intent.putExtra("logway", 1);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.btn_account_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(account);
            }
        });
        return view;
    }

    /**
     * Ends the session the way a password change does: the stored account and the local database
     * go, every screen closes and the login screen opens.
     */
    private void logout(DeviceInfoBean account) {
        account.deviceId = "";
        AccountInfoStore.saveAccountInfo(account);
        MeshAppState.blueMesh = null;
        getActivity().deleteDatabase("SmartMesh.db");
        // As at a fresh start, so the next login syncs every cloud mesh again.
        MeshAppState.getInstance().loadMeshes();
        TelinkLightService.Instance().idleMode(false);
        for (BaseActivity activity : MeshAppState.activityStack.values()) {
            activity.finish();
        }
        MeshAppState.activityStack.clear();
        SessionManager.getInstance().clear();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
