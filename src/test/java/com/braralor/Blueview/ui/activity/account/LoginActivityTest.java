/*
 * Robolectric tests drive the login screen through the AccountSteps helpers against a simulated
 * cloud account, then check toasts, the password field's input type, dialogs and where the app
 * lands afterwards. Each test seeds the cloud with an email or phone account, and sometimes with
 * meshes, before it starts at the login screen, because the login result depends on what the cloud
 * holds at that moment. After a successful login the tests inspect the stored account record or
 * the current mesh in MeshAppState.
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
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountInfoStore;
import unnamed.MeshAppState;
import unnamed.MeshNameGenerator;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Each test starts from the fixture's reset state rather than from what an earlier test
        // left behind.
        AppFixture.reset();
    }

    @Test
    public void logsInByEmailAndGetsStarted() {
        AccountSteps.cloudEmailAccount();
        LoginActivity login = AccountSteps.startAtLogin();
        click(login, R.id.btn_login);
        // With both fields still empty, the login press is answered with the empty reminder toast.
        assertEquals(login.getString(R.string.account_password_empty_reminder), toast());
        type(login, R.id.user_account, AppFixture.EMAIL);
        type(login, R.id.user_password, AppFixture.PASSWORD);
        click(login, R.id.show_password_change);
        // The show-password toggle switches the field to a visible-password text type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.user_password)).getInputType());
        click(login, R.id.btn_login);
        // With both fields filled, the first login press opens a dialog, and its confirm button is
        // pressed before the helper-driven attempts that follow.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        logIn(login, "+86", "nobody@example.com", AppFixture.PASSWORD);
        // Cloud errors reach the user as toasts that carry the cloud's own message text.
        assertEquals("unknown account", toast());
        logIn(login, "+86", AppFixture.EMAIL, "wrong");
        assertEquals("wrong password", toast());
        // After a failed attempt the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Logging in with +86 leaves the country label showing the country name followed by its
        // code.
        assertEquals("China +86", ((TextView) login.findViewById(R.id.country_name_code)).getText().toString());
        logIn(login, "+86", AppFixture.EMAIL, AppFixture.PASSWORD);

        AppFixture.follow(login, GetStartActivity.class);
        // The stored record keeps the account in deviceId and the country code without its plus
        // sign in uuid, so the email account with +86 gives EMAIL followed by 86.
        assertEquals(AppFixture.EMAIL + " 86", AccountInfoStore.getAccountInfo().deviceId + " " + AccountInfoStore.getAccountInfo().uuid);
    }

    @Test
    public void logsInByPhoneToItsNetworks() {
        AccountSteps.cloudPhoneAccount("44", "pass1234");
        // The Office mesh is created in the simulated cloud before login so the phone account has
        // a network to load, and any error fails the test at once.
        TuyaBlueMesh.getMeshInstance().createBlueMesh("Office", new IBlueMeshCreateCallback() {
            @Override
            public void onSuccess(BlueMeshBean bean) {
            }

            @Override
            public void onError(String code, String msg) {
                throw new AssertionError(msg);
            }
        });
        LoginActivity login = AccountSteps.startAtLogin();
        logIn(login, "+44", PHONE, "pass1234");
        // One simulated second lets the post-login work finish before the next screen is followed.
        AppFixture.idle(1000);

        AppFixture.follow(login, MainActivity.class);
        Mesh office = MeshAppState.meshes.get(TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0).getMeshId());
        // The local mesh keeps the cloud name, and its password is the one MeshNameGenerator
        // derives from that name.
        assertEquals("Office " + MeshNameGenerator.generatePassword("Office"), office.localName + " " + office.password);
        assertEquals(office.netId, MeshAppState.getInstance().getCurrentMesh().netId);
    }

    @Test
    public void logsInAgainToTheNetworkChosenBefore() {
        AccountSteps.cloudEmailAccount();
        AppFixture.useCloudMesh("Home");
        // Office is used after Home, and the test expects login to restore Office as the current
        // mesh.
        Mesh office = AppFixture.useCloudMesh("Office");
        LoginActivity login = AccountSteps.startAtLogin();
        logIn(login, "+86", AppFixture.EMAIL, AppFixture.PASSWORD);

        AppFixture.follow(login, MainActivity.class);
        assertEquals(office.netId, MeshAppState.getInstance().getCurrentMesh().netId);
    }
}
