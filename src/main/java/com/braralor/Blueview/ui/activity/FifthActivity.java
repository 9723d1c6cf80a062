/*
 * Hosts the search page in the shared third-content layout, after relaunching the app when its
 * state has been lost. The page is placed with a fragment transaction.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.fragment.setting.SearchFragment;

import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

/**
 * Hosts the search page (page_type 1), which draws its own header.
 */
public class FifthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        // Status bar in the title colour, as on the other pages.
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_start_color));
        // With the app state lost, the launcher is relaunched and this process is killed.
        if (MeshAppState.getInstance().getSelectedIndex() == -1) {
            Intent intent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Replaced on every create, so after recreation a fresh SearchFragment takes the place of
        // the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_third_content, new SearchFragment()).commit();
    }
}
