/*
 * Chooses the first screen after launch and prepares shared state for it. onCreate marks the
 * launch in MeshAppState, starts the light service and the session if needed, and loads the saved
 * meshes. While the stored language index reads -1, it also picks a language from the device
 * locale. onResume then routes: an empty stored device id goes to login after one second, and a
 * logged-in Tuya user goes to the main screen, at once or after initMeshData picks a current mesh.
 * Anyone else goes to login immediately, and delayed jumps are kept in mPendingPage so onPause can
 * cancel them.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.account.GetStartActivity;
import com.braralor.Blueview.ui.activity.account.LoginActivity;

import java.util.Locale;

import unnamed.AccountInfoStore;
import unnamed.AlarmUtils;
import unnamed.DelayedTaskScheduler;
import unnamed.LanguageConfig;
import unnamed.MeshAppState;
import unnamed.SessionManager;
import unnamed.StatusBarUtil;

public class LauncherActivity extends BaseActivity {
    /** The delayed jump posted by onResume; onPause cancels it and the next onResume posts it again. */
    private Runnable mPendingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MainActivity.onCreate restarts the app through this screen whenever the selected index
        // reads -1, so setting it here, before anything else, lets a start that came through the
        // launcher pass that check.
        MeshAppState.getInstance().setSelectedIndex(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor((R.color.main_title_start_color)));
        LauncherActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The light service instance comes from the application's doInit, which is run here only
        // when no instance exists yet.
        if (TelinkLightService.Instance() == null) {
            SmartMeshApplication.getApp().doInit();
        }
        SessionManager.init(MeshAppState.getSettings(getApplicationContext()));
        MeshAppState.getInstance();
        // Fills MeshAppState.meshes, which initMeshData reads to choose the current mesh.
        MeshAppState.getInstance().loadMeshes();

        // language index: 1 english, 2 chinese, 3 hongkong, 4 nederland
        if (AlarmUtils.getInt(LanguageConfig.KEY, LanguageConfig.NAME) == -1) {
            // Matching uses a case-sensitive contains on the locale string, in this order: "nl_NL"
            // gives 4, while "en_NL" fails the "nl" test because its country part is upper case
            // and falls through to "en", giving 1. Locales that match nothing also get English,
            // and every branch stores the index and the language name together.
            String language = Locale.getDefault().toString();
            if (language.contains("zh_CN")) {
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 2);
                AccountInfoStore.setLanguage("chinese");
            } else if (language.contains("zh_TW") || language.contains("zh_HK")) {
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 3);
                AccountInfoStore.setLanguage("hongkong");
            } else if (language.contains("nl")) {
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 4);
                AccountInfoStore.setLanguage("nederland");
            } else if (language.contains("en")) {
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 1);
                AccountInfoStore.setLanguage("english");
            } else {
                AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 1);
                AccountInfoStore.setLanguage("english");
            }
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void enterMainPage() {
        startActivity(new Intent(LauncherActivity.this, MainActivity.class));
        finish();
    }

    private void enterLoginPage() {
        startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
        finish();
    }

    private void enterCreateNewMesh() {
        startActivity(new Intent(LauncherActivity.this, GetStartActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Creates the shared main-thread handler if absent; MainActivity.loginMesh posts its
        // delayed network login to it.
        if (MeshAppState.mainHandler == null) {
            MeshAppState.mainHandler = new Handler();
        }
        // An empty stored device id sends the user to login after a one-second pause, and the
        // Runnable is kept in mPendingPage so onPause can cancel it if the screen leaves first.
        if (TextUtils.isEmpty(AccountInfoStore.getAccountInfo().deviceId)) {
            DelayedTaskScheduler.getInstance().postDelayed(mPendingPage = new Runnable() {
                @Override
                public void run() {
                    enterLoginPage();
                }
            },1000);
        } else if (TuyaUser.getUserInstance().isLogin()) {

            // With a current mesh already set, the main screen opens at once; otherwise
            // initMeshData picks one first.
            if (MeshAppState.getInstance().getCurrentMesh() != null) {
                enterMainPage();
            } else {
                initMeshData();
            }


        } else {
            // Not logged in to Tuya: login opens immediately, with no delay.
            enterLoginPage();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the delayed jump posted last, so a paused launcher does not start another
        // screen; the next onResume re-runs the routing and posts it again.
        DelayedTaskScheduler.getInstance().cancel(mPendingPage);
    }

    /**
     * With no loaded meshes, opens the start page for creating a mesh. Otherwise it prefers the
     * last used mesh id, falls back to the first mesh in the Tuya SDK's list, and opens the main
     * screen after 1.5 seconds.
     */
    private void initMeshData() {
        Log.i("app_log", "initMeshData");
        if (MeshAppState.meshes == null || MeshAppState.meshes.size() == 0) {
            Log.i("app_log", "CoreData.mMeshMap==null");
            enterCreateNewMesh();
        } else {
            String lastNetId = AccountInfoStore.getLastMeshId();
            Mesh mesh = null;
            // No remembered id: use the id of the first mesh in the Tuya SDK's list and look it up
            // in the loaded map.
            if (TextUtils.isEmpty(lastNetId)) {
                String netId = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0).getMeshId();

                mesh = MeshAppState.meshes.get(netId);

            } else {
                mesh = MeshAppState.meshes.get(lastNetId);
                // The remembered id is not among the loaded meshes, so the same first-mesh
                // fallback applies.
                if (mesh == null) {
                    String netId = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0).getMeshId();

                    mesh = MeshAppState.meshes.get(netId);
                }

            }

            // The current mesh is set and initialised before the delayed jump, so it is already in
            // place when MainActivity starts.
            MeshAppState.getInstance().setCurrentMesh(mesh);
            MeshAppState.getInstance().initCurrentMesh();
            DelayedTaskScheduler.getInstance().postDelayed(mPendingPage = new Runnable() {
                @Override
                public void run() {
                    enterMainPage();
                }
            }, 1500);

        }
    }


}
