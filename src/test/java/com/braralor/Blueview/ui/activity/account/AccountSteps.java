package com.braralor.Blueview.ui.activity.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.CountryActivity;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaUser;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AccountInfoStore;
import unnamed.DeviceInfoBean;

/** The user's steps on the account screens, shared by the account tests. */
public final class AccountSteps {
    static final String PHONE = "612345678";

    private AccountSteps() {
    }

    /** A fresh install: the launcher opens Login after 1 s. */
    static LoginActivity startAtLogin() {
        return AppFixture.startApp(LoginActivity.class).get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppFixture.idle();
    }

    /** Clicks the view that shows this text, for buttons that the layout wires by android:onClick. */
    static void clickText(Activity activity, int textId) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        AppFixture.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the country with this calling code (e.g. "+86") in CountryActivity. */
    static void chooseCountry(Activity activity, String number) {
        click(activity, R.id.chose_country_or_area);
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        CountryActivity country = AppFixture.follow(activity, CountryActivity.class);
        ListView list = country.findViewById(R.id.country_list);
        int row = Arrays.asList(country.getResources().getStringArray(R.array.country_numbers)).indexOf(number);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(activity).receiveResult(asked, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        AppFixture.idle();
    }

    /** Logs in on the login screen: country, account, password, login. */
    public static void logIn(LoginActivity login, String number, String account, String password) {
        chooseCountry(login, number);
        type(login, R.id.user_account, account);
        type(login, R.id.user_password, password);
        click(login, R.id.btn_login);
    }

    /** An email account made earlier in the cloud, not stored on this phone. */
    static void cloudEmailAccount() {
        AppFixture.signIn();
        AccountInfoStore.saveAccountInfo(new DeviceInfoBean());
    }

    /** A phone account made earlier in the cloud, with a code the cloud sent by SMS. */
    static void cloudPhoneAccount(String countryCode, String password) {
        TuyaUser.getUserInstance().getValidateCode(countryCode, PHONE, new IValidateCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        AppFixture.idle();
        TuyaUser.getUserInstance().registerAccountWithPhone(countryCode, PHONE, password,
                TuyaCloud.lastCode(countryCode, PHONE), new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onError(String code, String error) {
                        throw new AssertionError(error);
                    }
                });
        AppFixture.idle();
    }
}
