/*
 * Tests register a new account from the login screen in three ways: a phone number confirmed by an
 * SMS code, an email with a password, and a phone on the password page that takes the code and the
 * password together. Each route is followed screen by screen from RegisterActivity, with the
 * empty-field and wrong-code toasts checked before the valid input is given. Success is judged by
 * reaching GetStartActivity and by the stored account record, and for two of the routes also by
 * the SDK's logged-in flag.
 */
package com.braralor.Blueview.ui.activity.account;

import static com.braralor.Blueview.ui.activity.account.AccountSteps.PHONE;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.click;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.toast;
import static com.braralor.Blueview.ui.activity.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AccountInfoStore;
import unnamed.DeviceInfoBean;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        AppFixture.reset();
    }

    @Test
    public void registersByPhoneWithTheSmsCode() {
        LoginActivity login = AccountSteps.startAtLogin();
        click(login, R.id.start_register);
        RegisterActivity register = AppFixture.follow(login, RegisterActivity.class);
        // Choosing +31 makes the country code 31 for every later step, including the header and
        // the code lookup.
        AccountSteps.chooseCountry(register, "+31");
        click(register, R.id.register_next_step);
        // Pressing next with no account typed shows the empty reminder and stays on this screen.
        assertEquals(register.getString(R.string.account_password_empty_reminder), toast());
        type(register, R.id.register_user_account, PHONE);
        click(register, R.id.register_next_step);

        PhoneRegisterActivity phone = AppFixture.follow(register, PhoneRegisterActivity.class);
        // The header joins code and number, for example 31-PHONE.
        assertEquals("31-" + PHONE, ((TextView) phone.findViewById(R.id.user_register_phone)).getText().toString());
        click(phone, R.id.btn_confirm_password);
        // Confirming with neither a code nor a password is rejected with the empty reminder.
        assertEquals(phone.getString(R.string.account_password_empty_reminder), toast());
        type(phone, R.id.phone_auth_code, "1234567");
        type(phone, R.id.user_set_password, "pass1234");
        click(phone, R.id.btn_confirm_password);
        // A code the cloud did not issue produces the cloud's wrong-code message as a toast.
        assertEquals("wrong code", toast());
        type(phone, R.id.phone_auth_code, TuyaCloud.lastCode("31", PHONE));
        click(phone, R.id.btn_confirm_password);

        GetStartActivity getStart = AppFixture.follow(phone, GetStartActivity.class);
        // GetStartActivity goes on to MainActivity with no further input in this test.
        AppFixture.follow(getStart, MainActivity.class);
        DeviceInfoBean account = AccountInfoStore.getAccountInfo();
        // The stored record keeps the phone number, the country code and the password in deviceId,
        // uuid and macAddress, for example PHONE 31 pass1234.
        assertEquals(PHONE + " 31 pass1234", account.deviceId + " " + account.uuid + " " + account.macAddress);
        assertTrue(TuyaUser.getUserInstance().isLogin());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void registersByEmailWithAPassword() {
        LoginActivity login = AccountSteps.startAtLogin();
        click(login, R.id.start_register);
        RegisterActivity register = AppFixture.follow(login, RegisterActivity.class);
        // The tab layout's first child is the strip that holds the tabs, and the second tab in it
        // carries a left margin.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) register.findViewById(R.id.tbl_register)).getChildAt(0);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) tabs.getChildAt(1).getLayoutParams()).leftMargin);
        type(register, R.id.register_user_account, AppFixture.EMAIL);
        click(register, R.id.register_next_step);

        EmailRegisterActivity email = AppFixture.follow(register, EmailRegisterActivity.class);
        EditText password = email.findViewById(R.id.user_password);
        click(email, R.id.show_password_change);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // A second press of the toggle returns the field to a hidden password.
        click(email, R.id.show_password_change);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(email, R.id.btn_confirm_password);
        // Confirming with no password shows the empty reminder.
        assertEquals(email.getString(R.string.account_password_empty_reminder), toast());
        type(email, R.id.user_password, AppFixture.PASSWORD);
        click(email, R.id.btn_confirm_password);

        AppFixture.follow(email, GetStartActivity.class);
        // The email becomes the stored account id.
        assertEquals(AppFixture.EMAIL, AccountInfoStore.getAccountInfo().deviceId);
        assertTrue(TuyaUser.getUserInstance().isLogin());
    }

    @Test
    public void registersByPhoneOnThePasswordPage() {
        LoginActivity login = AccountSteps.startAtLogin();
        click(login, R.id.start_register);
        RegisterActivity register = AppFixture.follow(login, RegisterActivity.class);
        type(register, R.id.register_user_account, PHONE);
        // The password tab leads to PasswordInputActivity with the phone number already typed.
        click(register, R.id.register_tab_password_input);

        PasswordInputActivity page = AppFixture.follow(register, PasswordInputActivity.class);
        click(page, R.id.show_password_change);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) page.findViewById(R.id.user_password)).getInputType());
        AccountSteps.clickText(page, R.string.Done);
        // Done with no password gives the empty reminder; with a password but no code it gives the
        // incorrect-code toast.
        assertEquals(page.getString(R.string.account_password_empty_reminder), toast());
        type(page, R.id.user_password, "pass1234");
        AccountSteps.clickText(page, R.string.Done);
        assertEquals(page.getString(R.string.verification_code_is_not_correct), toast());
        click(page, R.id.tv_get_phone_code);
        // No country was chosen, so the code is looked up under 86.
        type(page, R.id.edt_phone_code, TuyaCloud.lastCode("86", PHONE));
        AccountSteps.clickText(page, R.string.Done);

        AppFixture.follow(page, GetStartActivity.class);
        assertEquals(PHONE, AccountInfoStore.getAccountInfo().deviceId);
    }
}
