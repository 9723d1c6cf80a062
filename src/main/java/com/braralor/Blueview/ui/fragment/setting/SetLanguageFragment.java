/*
 * Lets the user pick one of four app languages, marks the active one, and restarts the UI after a
 * change. onResume reads the current locale through AlarmUtils and sets which of the four images
 * shows as selected. onClick ignores a tap on the language that is already active. Otherwise it
 * updates the marks, applies the language, stores its code under LanguageConfig, finishes every
 * activity in MeshAppState.activityStack, and starts MainActivity.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import java.util.Locale;
import java.util.Map;

import unnamed.AlarmUtils;
import unnamed.LanguageConfig;
import unnamed.MeshAppState;

public class SetLanguageFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mChoseEnglish;
    private RelativeLayout mChoseChinese;
    private RelativeLayout mChoseComplex;
    private RelativeLayout mChoseNederLand;

    private ImageView mEnglishImg;
    private ImageView mChineseImg;
    private ImageView mHkImg;
    private ImageView mNederLandImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root element are dropped.
        View view = View.inflate(getActivity(), R.layout.fragment_set_language, null);

        mChoseEnglish = (RelativeLayout) view.findViewById(R.id.chose_english);
        mChoseChinese = (RelativeLayout) view.findViewById(R.id.chose_chinese);
        mChoseComplex = (RelativeLayout) view.findViewById(R.id.chose_hk);
        mChoseNederLand = (RelativeLayout) view.findViewById(R.id.chose_nl);

        mChineseImg = (ImageView) view.findViewById(R.id.chinese_img);
        mHkImg = (ImageView) view.findViewById(R.id.hk_img);
        mNederLandImg = (ImageView) view.findViewById(R.id.nl_img);
        mEnglishImg = (ImageView) view.findViewById(R.id.english_img);

        //返回键的监听
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mChoseChinese.setOnClickListener(this);
        mChoseEnglish.setOnClickListener(this);
        mChoseComplex.setOnClickListener(this);
        mChoseNederLand.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The marks are recomputed on every resume, so they follow the locale even if it changed while
     * this screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        String locale = AlarmUtils.getLocale().toString();
        Log.i("Type", "type==" + locale);
        // These substring tests run in order, and the first match wins. For example, "en_US" marks
        // English and "nl_BE" marks Dutch. A locale matching none of them, such as "fr_FR", also
        // marks English through the final branch.
        if (locale.contains("zh_CN")) {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (locale.contains("en")) {
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (locale.contains("zh_TW")) {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (locale.contains("nl")) {
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
        }

    }

    /**
     * Unlike onResume, each early return compares the whole Locale with equals. Language and
     * country must both match: the English check, for instance, needs exactly Locale.ENGLISH,
     * which has no country.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose_chinese:
                // Does nothing, not even the restart, when the app already shows this language.
                if (AlarmUtils.getLocale().equals(Locale.SIMPLIFIED_CHINESE)) return;
                mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                mChineseImg.setImageResource(R.drawable.device_set_group_selected);
                // The string given to setLanguage and the int stored under LanguageConfig.NAME go
                // in pairs: chinese 2, english 1, hongkong 3, nederland 4.
                AlarmUtils.setLanguage(getActivity().getResources(), "chinese");
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 2);
                break;
            case R.id.chose_english:
                // When the locale is "en_US", it does not equal Locale.ENGLISH, so this tap still
                // applies English and restarts the UI.
                if (AlarmUtils.getLocale().equals(Locale.ENGLISH)) return;
                mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
                AlarmUtils.setLanguage(getActivity().getResources(), "english");
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 1);
                break;
            case R.id.chose_hk:
                // This option compares against Locale.TAIWAN, which is zh_TW, the same tag that
                // onResume tests for this row.
                if (AlarmUtils.getLocale().equals(Locale.TAIWAN)) return;
                mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                mHkImg.setImageResource(R.drawable.device_set_group_selected);
                AlarmUtils.setLanguage(getActivity().getResources(), "hongkong");
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 3);
                break;
            case R.id.chose_nl:
                // Dutch is checked against the nl_BE locale, built here from language "nl" and
                // country "BE".
                if (AlarmUtils.getLocale().equals(new Locale("nl", "BE"))) return;
                mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                mNederLandImg.setImageResource(R.drawable.device_set_group_selected);
                AlarmUtils.setLanguage(getActivity().getResources(), "nederland");
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 4);
                break;
            // Only the four rows register this listener in onCreateView, so this branch runs only
            // for another view id. It repeats the Chinese choice but compares against
            // Locale.CHINA.
            default:
                if (AlarmUtils.getLocale().equals(Locale.CHINA)) return;
                mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                mChineseImg.setImageResource(R.drawable.device_set_group_selected);
                AlarmUtils.setLanguage(getActivity().getResources(), "chinese");
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 2);
                break;
        }

        // Reached only after a real change, because every case returns early when the language
        // already matches. finish() only schedules each close, so this fragment can still call
        // startActivity right after the loop.
        for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {
            entry.getValue().finish();
        }
        startActivity(new Intent(getActivity(), MainActivity.class));
        // The map is cleared only after the loop, so it is never changed while its entries are
        // being iterated.
        MeshAppState.activityStack.clear();
    }
}
