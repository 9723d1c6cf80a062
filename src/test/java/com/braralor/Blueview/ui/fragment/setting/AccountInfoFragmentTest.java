/*
 * Robolectric tests that sign in, launch the main activity and open settings pages through
 * SettingsPages. They check that the account page shows the fixture's email and that its password
 * row starts ResetEmailPasswordActivity with a logway extra of 1. They also check that logging out
 * finishes the main activity, empties the stored device id and hands over to LoginActivity, and
 * that the about page shows the version text.
 */
package com.braralor.Blueview.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.braralor.Blueview.ui.activity.account.LoginActivity;
import com.braralor.Blueview.ui.activity.account.ResetEmailPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountInfoStore;

/** The account page (settings page 8) and the about page (page 11). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {
    /**
     * A fresh main activity is launched in setUp for each test, so no page state carries over
     * between tests.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Reset runs first so each test starts from the same fixture state before signing in and
        // choosing the local mesh.
        AppFixture.reset();
        AppFixture.signIn();
        AppFixture.useLocalMesh();
        main = AppFixture.launchToMain();
    }

    /**
     * The view under the id is cast to TextView, so an id of any other view type fails with
     * ClassCastException.
     */
    private static String text(ThirdContentActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndChangesItsPassword() {
        ThirdContentActivity page = SettingsPages.open(main, R.id.account_info);
        assertEquals(AppFixture.EMAIL, text(page, R.id.tv_account_name));
        page.findViewById(R.id.rl_account_change_password).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ResetEmailPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing extra fails this check instead of
        // passing it.
        assertEquals(1, next.getIntExtra("logway", 0));
    }

    @Test
    public void logsOutToTheLoginScreen() {
        ThirdContentActivity page = SettingsPages.open(main, R.id.account_info);
        page.findViewById(R.id.btn_account_logout).performClick();
        AppFixture.follow(page, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out must leave the stored account's device id empty.
        assertEquals("", AccountInfoStore.getAccountInfo().deviceId);
        AppFixture.startApp(LoginActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() {
        ThirdContentActivity page = SettingsPages.open(main, R.id.rl_more_setting_info);
        assertEquals("Version 1.0", text(page, R.id.tv_app_version));
    }
}
