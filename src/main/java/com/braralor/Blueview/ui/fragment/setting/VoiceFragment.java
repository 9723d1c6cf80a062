/*
 * Runs a voice-control screen. onCreateView initializes the VoiceRecognizer singleton with this
 * fragment as its VoiceResultListener. It also posts setData to DelayedTaskScheduler, and setData
 * builds a map from device and group names to ids and hands it to VoiceDataStore. Tapping the
 * microphone image checks the RECORD_AUDIO permission, then starts the wave animation and
 * listening. After that the recognizer drives the UI through the callbacks below, which switch the
 * title, hint text, wave and microphone on and off, and onDestroy releases the recognizer.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.views.VolumeView;
import com.braralor.voiceutils.VoiceResultListener;

import java.util.HashMap;
import java.util.Map;

import unnamed.DelayedTaskScheduler;
import unnamed.DeviceInfo2;
import unnamed.GroupBean;
import unnamed.MeshAppState;
import unnamed.VoiceDataStore;
import unnamed.VoiceRecognizer;

public class VoiceFragment extends BaseFragment implements VoiceResultListener {
    private VolumeView mVoiceBackground;
    private TextView mTvTitle;
    private TextView mTvShowContentData;
    private ImageView mVoiceImg;
    /**
     * Devices and groups share this one map and groups are added second, so a group whose
     * converted name equals a device's name overwrites that device's id.
     */
    private Map<String, Integer> mInfoMap = new HashMap<>();
    /**
     * These are parallel arrays: numberStr[j] is replaced by cnNumStr[j] at the same index.
     */
    String[] numberStr = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    String[] cnNumStr = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        mTvTitle =  view.findViewById(R.id.show_title_reminder);
        mTvShowContentData =  view.findViewById(R.id.show_text_content);
        mVoiceBackground =  view.findViewById(R.id.volume_move_wave);
        mVoiceImg =  view.findViewById(R.id.change_voice_mode);
        // init gets the application context rather than the activity, and the listener is set
        // right after it so that recognizer callbacks reach this fragment.
        VoiceRecognizer.getInstance().init(SmartMeshApplication.getApp());
        VoiceRecognizer.getInstance().setVoiceResultListener(this);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // setData is posted to the scheduler instead of being called inline, so the map reflects
        // whatever MeshAppState holds when the task runs.
        DelayedTaskScheduler.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });
        mVoiceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognizer listens only for an app that may record; ask once, then tap again.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return;
                }
                // The wave is shown and animated before listening starts; onEndSpeech, onNotSpeech
                // and onError stop and hide it again.
                mVoiceBackground.setVisibility(View.VISIBLE);
                mVoiceBackground.start();
                VoiceRecognizer.getInstance().startListening(SmartMeshApplication.getApp());
            }
        });
        return view;
    }

    // Maps device and group names, with digits written as Chinese numerals, to their ids
    public void setData() {
        // Null entries are skipped. Each ASCII digit is swapped for its numeral one character at a
        // time, so "Lamp 12" becomes "Lamp 一二" and not a spoken number.
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            DeviceInfo2 deviceBean = MeshAppState.deviceBeans.valueAt(i);
            if (deviceBean == null)
                continue;
            String name = deviceBean.name;
            for (int j = 0; j < 10; j++) {
                // The contains check only skips a replace that would change nothing, since replace
                // alone already handles every occurrence.
                if (name.contains(numberStr[j])) {
                    name = name.replace(numberStr[j], cnNumStr[j]);
                }
            }
            // Devices map to meshAddress and groups, below, map to localId; a later entry with the
            // same name replaces the earlier value.
            mInfoMap.put(name, deviceBean.meshAddress);
        }
        for (int i = 0; i < MeshAppState.groupBeans.size(); i++) {
            GroupBean groupBean = MeshAppState.groupBeans.valueAt(i);
            if (groupBean == null)
                continue;
            String name = groupBean.groupName;
            for (int j = 0; j < 10; j++) {
                if (name.contains(numberStr[j])) {
                    name = name.replace(numberStr[j], cnNumStr[j]);
                }
            }
            mInfoMap.put(name, groupBean.localId);
        }
        // mInfoMap is not cleared first, so entries from an earlier call on the same instance
        // remain in the saved map.
        VoiceDataStore.saveDeviceInfo(mInfoMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This frees the shared recognizer when the fragment goes away; a new VoiceFragment calls
        // init again in onCreateView.
        VoiceRecognizer.getInstance().release();
    }

    @Override
    public void onBeginSpeech() {
        // The microphone is hidden so listening cannot be restarted mid-speech, and the hint is
        // hidden under the listening title.
        mVoiceImg.setVisibility(View.GONE);
        mTvTitle.setText(Html.fromHtml("正在倾听..."));
        mTvTitle.setTextSize(28.0f);
        mVoiceBackground.setVisibility(View.VISIBLE);
        mTvShowContentData.setVisibility(View.GONE);
    }

    @Override
    public void onNotSpeech() {
        // With no speech, the screen shows a prompt with example commands and brings back the
        // microphone so the user can try again.
        mTvTitle.setText(Html.fromHtml("您好像没有说话<br>您可以这样问我:"));
        mTvTitle.setTextSize(28.0f);
        mVoiceBackground.setVisibility(View.GONE);
        mTvShowContentData.setVisibility(View.VISIBLE);
        mTvShowContentData.setText(Html.fromHtml("打开厨房的灯<br>把客厅灯调成红色"));
        mVoiceBackground.stop();
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String text, int errorCode) {
        // This is the same reset as onNotSpeech, except that the title keeps its text and the
        // message goes to a toast.
        showToast(text);
        mVoiceBackground.setVisibility(View.GONE);
        mTvShowContentData.setVisibility(View.VISIBLE);
        mTvShowContentData.setText(Html.fromHtml("打开厨房的灯<br>把客厅灯调成红色"));
        mVoiceBackground.stop();
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(String resultData) {
        // The raw recognized text is saved and shown, and the title only shrinks; its text is left
        // for onFinish to set.
        VoiceDataStore.saveResult(resultData);
        mTvTitle.setTextSize(22.0f);
        mTvShowContentData.setVisibility(View.VISIBLE);
        mTvShowContentData.setText(resultData);
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVolumeChange(int volume) {
        // Each volume level is passed straight to the wave view to drive its animation.
        mVoiceBackground.setVolume(volume);
    }

    @Override
    public void onEndSpeech() {
        mVoiceBackground.stop();
        mVoiceBackground.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(String text) {
        mTvTitle.setText(text);
    }
}
