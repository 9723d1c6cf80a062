/*
 * Starts LauncherActivity through Robolectric and follows the activity it opens. For a fresh
 * install it checks the saved language and that Login opens only after one second. A pause or back
 * press within that second must open Login once or not at all. For a signed-in user it checks the
 * way to MainActivity or GetStartActivity, chosen by the stored meshes.
 */
package com.braralor.Blueview.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.account.GetStartActivity;
import com.braralor.Blueview.ui.activity.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AlarmUtils;
import unnamed.LanguageConfig;
import unnamed.MeshAppState;

/**
 * Starts the app as the phone would: LauncherActivity through the real SmartMeshApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        AppFixture.reset();
    }

    private static LauncherActivity launch() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void freshInstallSavesTheLanguageAndLandsOnLoginAfterASecond() {
        LauncherActivity launcher = launch();
        assertEquals(1, AlarmUtils.getInt(LanguageConfig.KEY, LanguageConfig.NAME));
        AppFixture.idle(900);
        // At 900 ms nothing has started yet; the next 100 ms reach the one-second mark and Login.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        AppFixture.idle(100);
        System.out.println("The app landed on " + AppFixture.follow(launcher, LoginActivity.class).getClass().getSimpleName());
    }

    @Test
    public void aPauseOrBackWithinTheSecondOpensLoginOnceOrNotAtAll() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AppFixture.idle(500);
        launcher.pause().resume();
        AppFixture.idle(1000);
        AppFixture.follow(launcher.get(), LoginActivity.class);
        AppFixture.idle(1000);
        // A second more passes with nothing else started, so the pause did not queue a second
        // Login.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());

        ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class).setup();
        AppFixture.idle(500);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        AppFixture.idle(1000);
        // Back and destroy within the second mean Login never opens.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void signedInWithACurrentMeshGoesStraightToMain() {
        AppFixture.signIn();
        Mesh mesh = AppFixture.useLocalMesh();
        MeshAppState.getInstance().setCurrentMesh(mesh);
        // The current mesh is already open, so main follows without waiting.
        MeshAppState.getInstance().initCurrentMesh();
        AppFixture.follow(launch(), MainActivity.class);
    }

    @Test
    public void signedInOpensTheLastMeshThenMain() {
        AppFixture.signIn();
        AppFixture.useCloudMesh("Office");
        AppFixture.useLocalMesh();
        LauncherActivity launcher = launch();
        AppFixture.idle(1500);
        AppFixture.follow(launcher, MainActivity.class);
        // Of the two meshes, the local one was used last and is reopened after the 1500 ms.
        assertEquals("local_net_id", MeshAppState.getInstance().getCurrentMesh().netId);
    }

    @Test
    public void aPauseBeforeTheLastMeshOpensOpensMainOnce() {
        AppFixture.signIn();
        AppFixture.useLocalMesh();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AppFixture.idle(500);
        launcher.pause().resume();
        AppFixture.follow(launcher.get(), MainActivity.class);
        AppFixture.idle(1500);
        // The pause must not make main open again once the mesh finishes opening.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void signedInWithoutMeshesGetsStarted() {
        AppFixture.signIn();
        AppFixture.follow(launch(), GetStartActivity.class);
    }
}
