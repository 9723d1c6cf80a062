/*
 * Tests walk the forgot-password flow from the login screen. RegisterActivity in find-password
 * mode hands a phone account to PhoneResetPasswordActivity and an email account to
 * ResetEmailPasswordActivity, and it reaches PasswordInputActivity through its password tab.
 * Verification codes come from TuyaCloud.lastCode, which gives the code the simulated cloud last
 * issued for a country and account. After each reset the tests check where the app goes, whether
 * the local SmartMesh.db was removed, and that the new password logs in.
 */
package com.braralor.Blueview.ui.activity.account;

import static com.braralor.Blueview.ui.activity.account.AccountSteps.PHONE;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.click;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.logIn;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.toast;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.LauncherActivity;
import com.tuya.smart.sdk.TuyaCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountInfoStore;

/** Forgot password: Login, then RegisterActivity in find-password mode, then a reset screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() {
        AppFixture.reset();
    }

    /**
     * Opens find-password mode from the login screen, checks that the page title shows that mode,
     * and types the account. The caller then picks the next step or the password tab, and that
     * choice decides which reset screen follows.
     */
    private static RegisterActivity forgotPassword(LoginActivity login, String account) {
        click(login, R.id.forget_password);
        RegisterActivity register = AppFixture.follow(login, RegisterActivity.class);
        assertEquals(login.getString(R.string.find_pwd), ((TextView) register.findViewById(R.id.page_title)).getText().toString());
        type(register, R.id.register_user_account, account);
        return register;
    }

    @Test
    public void resetsByPhoneThenChangesAgainAndLogsOut() {
        AccountSteps.cloudPhoneAccount("86", "old12345");
        LoginActivity login = AccountSteps.startAtLogin();
        RegisterActivity register = forgotPassword(login, PHONE);
        click(register, R.id.register_next_step);

        PhoneResetPasswordActivity reset = AppFixture.follow(register, PhoneResetPasswordActivity.class);
        // The phone header joins the country code and the number with a dash, for example
        // 86-PHONE.
        assertEquals("86-" + PHONE, ((TextView) reset.findViewById(R.id.user_register_phone)).getText().toString());
        EditText password = reset.findViewById(R.id.user_set_password);
        // The new-password field starts hidden, and the eye toggle makes it visible.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(reset, R.id.show_password_change);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        type(reset, R.id.phone_auth_code, TuyaCloud.lastCode("86", PHONE));
        type(reset, R.id.user_set_password, "new12345");
        click(reset, R.id.btn_confirm_password);
        // A correct code with a new password ends with the success toast.
        assertEquals(reset.getString(R.string.modify_password_success), toast());

        // The reset signed the user in; a second change on this screen logs out through the launcher.
        AppFixture.idle(61000);
        // Sixty-one simulated seconds pass before a fresh code is requested here, and the second
        // confirm uses that new code.
        click(reset, R.id.get_code);
        type(reset, R.id.phone_auth_code, TuyaCloud.lastCode("86", PHONE));
        type(reset, R.id.user_set_password, "new67890");
        click(reset, R.id.btn_confirm_password);
        AppFixture.idle(2000);
        // Two seconds after the second change the local database is gone, which is how the logout
        // shows in this test.
        assertFalse(reset.getDatabasePath("SmartMesh.db").exists());
        LauncherActivity launcher = AppFixture.follow(reset, LauncherActivity.class);
        AppFixture.idle(1000);
        // The launcher then routes to login, where the newest password leads on to
        // GetStartActivity.
        LoginActivity again = AppFixture.follow(launcher, LoginActivity.class);
        logIn(again, "+86", PHONE, "new67890");
        AppFixture.follow(again, GetStartActivity.class);
    }

    @Test
    public void resetsByEmailThenLogsInWithTheNewPassword() {
        AccountSteps.cloudEmailAccount();
        LoginActivity login = AccountSteps.startAtLogin();
        RegisterActivity register = forgotPassword(login, AppFixture.EMAIL);
        click(register, R.id.register_next_step);

        ResetEmailPasswordActivity reset = AppFixture.follow(register, ResetEmailPasswordActivity.class);
        type(reset, R.id.phone_auth_code, TuyaCloud.lastCode(AppFixture.COUNTRY, AppFixture.EMAIL));
        type(reset, R.id.user_set_password, "new12345");
        click(reset, R.id.btn_confirm_password);
        // The email reset does not close its screen at once. A second later the whole login,
        // register and reset stack is finishing, and a fresh LoginActivity has been started.
        assertFalse(reset.isFinishing());
        AppFixture.idle(1000);
        assertTrue(login.isFinishing() && register.isFinishing() && reset.isFinishing());

        LoginActivity again = AppFixture.follow(reset, LoginActivity.class);
        logIn(again, "+86", AppFixture.EMAIL, "new12345");
        AppFixture.follow(again, GetStartActivity.class);
    }

    @Test
    public void resetsOnThePasswordPageThenLogsOut() {
        AccountSteps.cloudEmailAccount();
        LoginActivity login = AccountSteps.startAtLogin();
        RegisterActivity register = forgotPassword(login, AppFixture.EMAIL);
        // The password tab is used instead of the next step, which leads to the page that takes
        // the code and the new password together.
        click(register, R.id.register_tab_password_input);

        PasswordInputActivity page = AppFixture.follow(register, PasswordInputActivity.class);
        // The code is requested from this page, and the one the cloud issued for the email is
        // typed back.
        click(page, R.id.tv_get_phone_code);
        type(page, R.id.edt_phone_code, TuyaCloud.lastCode(AppFixture.COUNTRY, AppFixture.EMAIL));
        type(page, R.id.user_password, "new12345");
        AccountSteps.clickText(page, R.string.Done);
        AppFixture.idle(2000);

        AppFixture.follow(page, LoginActivity.class);
        assertFalse(page.getDatabasePath("SmartMesh.db").exists());
        // The logout empties the stored account, so deviceId reads as an empty string.
        assertEquals("", AccountInfoStore.getAccountInfo().deviceId);
        // Starting the app at the login screen again after this logout must succeed.
        AppFixture.startApp(LoginActivity.class);
    }
}
