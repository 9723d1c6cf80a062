/*
 * Builds the settings screen from the layout and fills it from MeshAppState. onCreateView calls
 * initView, which binds the rows and shows the voice row only in two Chinese locales, and then
 * initListener, which attaches the listeners. onStart shows the current network name and mode from
 * the current mesh. onResume syncs the voice switch with the static MeshAppState.voiceEnabled
 * flag. onClick either finishes the host activity or opens ThirdContentActivity with an integer
 * page_type extra that tells it which page to show.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import java.util.Locale;

import unnamed.AlarmUtils;
import unnamed.MeshAppState;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mRlMoreInfo;
    private RelativeLayout mRlAccountInfo;
    private RelativeLayout mRlChoseLanguage;
    /**
     * mEnterNetworkSetting is hidden in local mode and shown in remote mode by onStart, so its
     * click only arrives in remote mode.
     */
    private RelativeLayout mSetGateway, mEnterNetworkSetting;
    private RelativeLayout mSwitchMode;
    /**
     * Package-private, unlike the other views, but like them it is assigned only in initView.
     */
    LinearLayout mBackView;
    private TextView mTvDone;
    private Button mDirSend;
    private TextView mTvCurrentNetWorkName;
    private TextView mTvNetMode;
    private SwitchCompat mSwitchVoice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // initView must run before initListener, because the listeners are attached to fields that
        // initView assigns; in the reverse order those fields are still null and setting a
        // listener throws NullPointerException.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The name is filled only when a mesh exists; a mesh named "Fulife" is shown under the
        // localized default_home string instead of its raw name.
        if (!MeshAppState.getInstance().hasNoMesh()) {
            Mesh mesh = MeshAppState.getInstance().getCurrentMesh();
            if (mesh.netName.equals("Fulife")) {
                mTvCurrentNetWorkName.setText(getString(R.string.defalut_home));
            } else {
                mTvCurrentNetWorkName.setText(mesh.netName);
            }

        }
        // The mode uses the same name test: "Fulife" means local mode and hides the
        // network-setting row, and any other name means remote mode and shows it.
        if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
            mTvNetMode.setText(R.string.mode_local);
            mEnterNetworkSetting.setVisibility(View.GONE);
        } else {
            mTvNetMode.setText(R.string.mode_remote);
            mEnterNetworkSetting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a change to the static flag made while another screen was
        // on top shows up when the user returns.
        mSwitchVoice.setChecked(MeshAppState.voiceEnabled);
    }

    private void initListener() {
        mSwitchVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                compoundButton.setChecked(isChecked);
                // The switch writes straight to a static field, so the setting is shared across
                // the process rather than stored by this fragment.
                MeshAppState.voiceEnabled = isChecked;
            }
        });
        // These rows all share this fragment as their listener, and onClick tells them apart by
        // view id.
        mBackView.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mRlMoreInfo.setOnClickListener(this);
        mDirSend.setOnClickListener(this);
        mRlChoseLanguage.setOnClickListener(this);
        mSetGateway.setOnClickListener(this);
        mEnterNetworkSetting.setOnClickListener(this);
        mRlAccountInfo.setOnClickListener(this);
        mSwitchMode.setOnClickListener(this);
    }

    private void initView(View view) {
        // The voice row stays a local variable rather than a field, and its click listener is set
        // here because initListener cannot reach it.
        RelativeLayout voiceModeRow = view.findViewById(R.id.rl_voice_mode);
        voiceModeRow.setOnClickListener(this);
        mRlAccountInfo =  view.findViewById(R.id.account_info);
        mSetGateway =  view.findViewById(R.id.set_gateway);
        mSwitchMode =  view.findViewById(R.id.rl_switch_mode);
        mSwitchVoice =  view.findViewById(R.id.voice_switch);
        mEnterNetworkSetting =  view.findViewById(R.id.enter_network_setting);
        mBackView =  view.findViewById(R.id.ll_back_view);
        mTvDone =  view.findViewById(R.id.tv_setting_done);
        mTvCurrentNetWorkName =  view.findViewById(R.id.tv_current_network_name);
        mTvNetMode =  view.findViewById(R.id.tv_net_mode);
        mRlMoreInfo =  view.findViewById(R.id.rl_more_setting_info);
        mDirSend =  view.findViewById(R.id.send_change_pwm);
        mRlChoseLanguage =  view.findViewById(R.id.set_language);
        // Voice control is only offered for Chinese locales
        if (AlarmUtils.getLocale().toString().equals(Locale.SIMPLIFIED_CHINESE.toString()) || AlarmUtils.getLocale().toString().equals(Locale.TAIWAN.toString())) {
            voiceModeRow.setVisibility(View.VISIBLE);
        } else {
            voiceModeRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Back and done both just finish the host activity; each of the other listed ids starts
        // ThirdContentActivity with its own page_type, for example 8 for the account row and 9 for
        // the language row.
        switch (v.getId()) {
            case R.id.tv_setting_done:
                getActivity().finish();
                break;
            case R.id.ll_back_view:
                getActivity().finish();
                break;
            case R.id.rl_more_setting_info:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 11);
                getActivity().startActivity(intent);
                break;
            case R.id.account_info:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 8);
                getActivity().startActivity(intent);
                break;
            case R.id.set_gateway:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 13);
                getActivity().startActivity(intent);
                break;
            case R.id.set_language:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 9);
                getActivity().startActivity(intent);
                break;
            case R.id.enter_network_setting:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 7);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_switch_mode:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 19);
                getActivity().startActivity(intent);
                break;
            // This case can only be reached when initView has made the voice row visible, that is,
            // in the zh_CN or zh_TW locale.
            case R.id.rl_voice_mode:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 10);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }
}
