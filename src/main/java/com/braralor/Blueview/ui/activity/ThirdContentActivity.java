/*
 * Shows one content page in activity_third_content, built by FragmentFactory.createContentFragment
 * from the page_type extra after a group-address adjustment. onCreate registers the activity,
 * fixes the page type and places the fragment; the fragment is kept in mCurrFragment so
 * onActivityResult can forward results to it.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import unnamed.FragmentFactory;
import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

public class ThirdContentActivity extends BaseActivity {

    private BaseFragment mCurrFragment;
    private FragmentTransaction mFragmentTransaction;
    private int mPageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_start_color));
        if (MeshAppState.getInstance().getSelectedIndex() == -1) {
            Intent launcherIntent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(launcherIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Registers under the simple class name that onDestroy removes.
        MeshAppState.putActivity(this, ThirdContentActivity.class.getSimpleName());
        mPageType = getIntent().getIntExtra("page_type", 0);
        // Default 1 is below 0x8000, so a missing address never triggers the page-type change.
        int deviceAddress = getIntent().getIntExtra("mesh_address", 1);
        //组地址时，页面类型0转换为6
        if (deviceAddress >= 0x8000 && mPageType == 0) {
            // Example: address 0x8001 with page type 0 loads content page 6; any other page type,
            // or an address below 0x8000, passes through unchanged.
            mPageType = 6;
        }
        setFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs after mPageType is final, since the factory reads it once; commit only queues the
     * replace.
     */
    private void setFragment() {
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mCurrFragment = FragmentFactory.getInstance().createContentFragment(mPageType);
        mFragmentTransaction.replace(R.id.activity_third_content, mCurrFragment);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the registry entry only when MeshAppState.activityStack exists.
        if (MeshAppState.activityStack != null) {
            MeshAppState.removeActivity(ThirdContentActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands a result asked for by a fragment's own startActivityForResult, whose code
        // carries the fragment's index in its upper 16 bits, to that fragment with the code it
        // asked with. A result asked for through getActivity() goes straight to the hosted fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // Example: 0x10003 >> 16 = 1 marks a request already delivered by super, while a plain 3
        // gives 0 and is forwarded to mCurrFragment.
        if ((requestCode >> 16) == 0) {
            mCurrFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
