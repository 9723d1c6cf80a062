/*
 * Robolectric tests of the settings screen's header rows. With the local mesh, the network name
 * reads "Default home", the mode reads "Local" and the networks and voice rows are hidden. With a
 * cloud mesh and language value 2, the screen shows the mesh name, the Chinese word for remote and
 * both rows, and the voice switch toggles MeshAppState.voiceEnabled. Each test resets the app and
 * signs in first.
 */
package com.braralor.Blueview.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.SecondActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AlarmUtils;
import unnamed.LanguageConfig;
import unnamed.MeshAppState;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Before
    public void setUp() {
        AppFixture.reset();
        AppFixture.signIn();
    }

    private static String text(SecondActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void localMeshIsTheDefaultHomeAndDoneOrBackClose() {
        AppFixture.useLocalMesh();
        SecondActivity settings = SettingsPages.openSettings(AppFixture.launchToMain());
        assertEquals("Default home", text(settings, R.id.tv_current_network_name));
        assertEquals("Local", text(settings, R.id.tv_net_mode));
        // In local mode the networks row and the voice row are both GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.enter_network_setting).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_voice_mode).getVisibility());
        settings.findViewById(R.id.tv_setting_done).performClick();
        assertTrue(settings.isFinishing());
        // A second instance is built from the same intent, because the first one is already
        // finishing after Done, so the back path can be tested on its own.
        SecondActivity again = Robolectric.buildActivity(SecondActivity.class, settings.getIntent()).setup().get();
        // The back view is looked up inside activity_content to reach the one in the content area.
        again.findViewById(R.id.activity_content).findViewById(R.id.ll_back_view).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void cloudMeshInChineseShowsItsNameRemoteModeAndVoiceSwitch() {
        // Language value 2 is stored before launch, so the screen comes up in Chinese and shows
        // "远程".
        AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 2);
        AppFixture.useLocalMesh();
        // useCloudMesh is called after useLocalMesh, so the cloud mesh named "Home" becomes the
        // current one.
        AppFixture.useCloudMesh("Home");
        SecondActivity settings = SettingsPages.openSettings(AppFixture.launchToMain());
        assertEquals("Home", text(settings, R.id.tv_current_network_name));
        assertEquals("远程", text(settings, R.id.tv_net_mode));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.enter_network_setting).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_voice_mode).getVisibility());
        settings.findViewById(R.id.voice_switch).performClick();
        // Voice starts enabled here: the first click turns it off and the second turns it back on.
        assertFalse(MeshAppState.voiceEnabled);
        settings.findViewById(R.id.voice_switch).performClick();
        assertTrue(MeshAppState.voiceEnabled);
    }
}
