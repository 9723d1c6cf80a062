/*
 * Hosts one extra-feature screen chosen by the page_type extra: onCreate maps the type to a
 * fragment, sets or hides the header title, and places the fragment in more_function. The
 * mesh_address extra only matters for page type 7, where it picks between device and group alarm
 * fragments. mCurrFragment keeps that single fragment so onActivityResult can pass it results the
 * support library does not route to it.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.fragment.morefunction.BabyColorFragment;
import com.braralor.Blueview.ui.fragment.morefunction.BreathFragment;
import com.braralor.Blueview.ui.fragment.morefunction.DayAndNightFragment;
import com.braralor.Blueview.ui.fragment.morefunction.DeviceAlarmFragment;
import com.braralor.Blueview.ui.fragment.morefunction.GroupAlarmFragment;
import com.braralor.Blueview.ui.fragment.morefunction.NewMusicFragment;
import com.braralor.Blueview.ui.fragment.morefunction.PinchBombFragment;
import com.braralor.Blueview.ui.fragment.morefunction.ShakeDanceFragment;
import com.braralor.Blueview.ui.fragment.morefunction.TakePhotoFragment;

import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

public class SixthActivity extends BaseActivity {

    private static final String TAG = "SixthActivity";

    /**
     * Set once in onCreate and never replaced; onActivityResult forwards results to it.
     */
    BaseFragment mCurrFragment = null;
    private RelativeLayout mHeadTitle;
    private TextView mPageTitle;
    private int mMeshAddress;
    private int mPageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_start_color));
        // With no selected index, restarts from LauncherActivity and kills this process.
        if (MeshAppState.getInstance().getSelectedIndex() == -1) {
            Intent launcherIntent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(launcherIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        mPageType = getIntent().getIntExtra("page_type", 0);

        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeadTitle = (RelativeLayout) findViewById(R.id.header_title);
        mPageTitle = (TextView) findViewById(R.id.more_title);
        // The default 1 is below 0x8000, so page type 7 without an address shows
        // DeviceAlarmFragment.
        mMeshAddress = getIntent().getIntExtra("mesh_address", 1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Pages 4 to 7 hide the header, so the titles set for 4 and 5 stay off screen; 6 and 7 set
        // none, and an unknown type gets BreathFragment with the layout's own title text.
        switch (mPageType) {
            case 0:
                mCurrFragment = new BreathFragment();
                mPageTitle.setText(getString(R.string.breath_mode));
                break;
            case 1:
                mPageTitle.setText(getString(R.string.camera_color));
                mCurrFragment = new TakePhotoFragment();
                break;
            case 2:
                mCurrFragment = new NewMusicFragment();
                mPageTitle.setText(getString(R.string.music));
                break;
            case 3:
                mPageTitle.setText(getString(R.string.shake_dance));
                mCurrFragment = new ShakeDanceFragment();
                break;
            case 4:
                mPageTitle.setText(getString(R.string.teach_baby_color));
                mCurrFragment = new BabyColorFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 5:
                mPageTitle.setText(getString(R.string.pinch_bomb));
                mCurrFragment = new PinchBombFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 6:
                mCurrFragment = new DayAndNightFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 7:
                mHeadTitle.setVisibility(View.GONE);
                // Addresses 1 to 0x7FFF get the device alarm; anything else, including 0,
                // negatives and addresses from 0x8000 up, gets the group alarm.
                if (mMeshAddress > 0 && mMeshAddress < 0x8000) {
                    mCurrFragment = new DeviceAlarmFragment();
                } else {
                    mCurrFragment = new GroupAlarmFragment();
                }
                break;
            default:
                mCurrFragment = new BreathFragment();
                break;
        }
        transaction.replace(R.id.more_function, mCurrFragment);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands a result asked for by a fragment's own startActivityForResult, whose code
        // carries the fragment's index in its upper 16 bits, to that fragment (nested ones too)
        // with the code it asked with. A result asked for through getActivity() carries no index
        // and goes straight to the hosted fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a fragment's own request 5 arrives with a nonzero upper half such as 0x10005,
        // and 0x10005 >> 16 = 1, so it is not forwarded a second time; a plain 5 gives 0 and goes
        // to mCurrFragment.
        if ((requestCode >> 16) == 0) {
            mCurrFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity registry entry keyed by this class's simple name.
        MeshAppState.removeActivity(SixthActivity.class.getSimpleName());
    }
}
