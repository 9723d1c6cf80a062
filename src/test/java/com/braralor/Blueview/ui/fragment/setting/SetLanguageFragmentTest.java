/*
 * A Robolectric test of the language page. Picking Dutch stores language value 4, finishes both
 * the home screen and the language page, and restarts the home screen in Dutch. Picking the
 * language that is already active restarts nothing.
 */
package com.braralor.Blueview.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.AlarmUtils;
import unnamed.LanguageConfig;

@RunWith(RobolectricTestRunner.class)
public class SetLanguageFragmentTest {

    @Before
    public void setUp() {
        AppFixture.reset();
        AppFixture.signIn();
        AppFixture.useLocalMesh();
    }

    private static int mark(ThirdContentActivity page, int id) {
        return SettingsPages.drawableOf((ImageView) page.findViewById(id));
    }

    @Test
    public void dutchIsSavedMarkedAndTheAppRestartsInIt() {
        // main is kept in a variable so its finishing can be checked after the language change.
        MainActivity main = AppFixture.launchToMain();
        ThirdContentActivity page = SettingsPages.open(main, R.id.set_language);
        assertEquals(R.drawable.device_set_group_selected, mark(page, R.id.english_img));
        page.findViewById(R.id.chose_nl).performClick();
        // Dutch is stored as 4 under the language key, which the restarted app reads.
        assertEquals(4, AlarmUtils.getInt(LanguageConfig.KEY, LanguageConfig.NAME));
        assertTrue(main.isFinishing());
        assertTrue(page.isFinishing());

        // Follows the activity started by the finishing page to reach the restarted home screen.
        MainActivity restarted = AppFixture.follow(page, MainActivity.class);
        AppFixture.idle(3000);
        List<String> texts = AppFixture.texts(restarted.getWindow().getDecorView());
        // A Dutch label on the restarted home screen shows its strings come from the new language;
        // the full text list is the failure message.
        assertTrue(texts.toString(), texts.contains("Alle apparaten"));
        page = SettingsPages.open(restarted, R.id.set_language);
        assertEquals(R.drawable.device_set_group_selected, mark(page, R.id.nl_img));
        assertEquals(R.drawable.device_setting_group_normal, mark(page, R.id.english_img));
        page.findViewById(R.id.chose_nl).performClick();
        // Choosing Dutch again while it is active leaves the page open, so no second restart
        // happens.
        assertFalse(page.isFinishing());
    }
}
