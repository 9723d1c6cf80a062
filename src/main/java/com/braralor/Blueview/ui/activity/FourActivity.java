/*
 * Picks one device-management page from the intent's page_type and hosts it in the shared layout;
 * the page reads its own extras from this activity's intent. While alive the activity is
 * registered in MeshAppState's activity list under its simple name and removed on destroy.
 * Activity results are passed on to the hosted page.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.GatewayFragment;
import com.braralor.Blueview.ui.fragment.devicemanage.ChangeInfoFragment;
import com.braralor.Blueview.ui.fragment.devicemanage.ScanAddDeviceFragment;
import com.braralor.Blueview.ui.fragment.morefunction.AlarmEditFragment;
import com.braralor.Blueview.ui.fragment.morefunction.DayAndNightEditFragment;

import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

/**
 * Hosts the device-management pages by page_type: 2 device info, 4 add lights, 5 day and night
 * editor. The pages read their extras from this activity's intent and draw their own header.
 */
public class FourActivity extends BaseActivity {

    /**
     * The hosted page; set in onCreate and used by onActivityResult.
     */
    private BaseFragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_start_color));
        // With the app state lost, the launcher is relaunched and this process is killed.
        if (MeshAppState.getInstance().getSelectedIndex() == -1) {
            Intent intent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Registered under the simple class name, the same key onDestroy removes.
        MeshAppState.putActivity(this, FourActivity.class.getSimpleName());
        // A missing page_type counts as 2; 0 and 1 open the alarm editor, 3 the gateway page, 4
        // adding devices, 5 day and night, and anything else ChangeInfoFragment, e.g. 2 or 7.
        switch (getIntent().getIntExtra("page_type", 2)) {
            case 3:
                mCurrFragment = new GatewayFragment();
                break;
            case 4:
                mCurrFragment = new ScanAddDeviceFragment();
                break;
            case 0:
            case 1:
                mCurrFragment = new AlarmEditFragment();
                break;
            case 5:
                mCurrFragment = new DayAndNightEditFragment();
                break;
            default:
                mCurrFragment = new ChangeInfoFragment();
                break;
        }
        // Replaced on every create, so after recreation a new page takes the place of the restored
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_third_content, mCurrFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack may be null, and removal is then skipped.
        if (MeshAppState.activityStack != null) {
            MeshAppState.removeActivity(FourActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the current page as well, whatever the request code.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }
}
