// Stands in for the vendor cloud SDK (accounts): sign-in, registration, verification codes and
// password reset over the in-memory TuyaCloud. An issued code is logged, then checked once.
package com.tuya.smart.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;

import java.util.Locale;

public class TuyaUser {
    private static final TuyaUser INSTANCE = new TuyaUser();

    public static TuyaUser getUserInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return TuyaCloud.user != null;
    }

    /** Sends a code by SMS. */
    public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
        sendCode(countryCode, phone, callback);
    }

    public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
        sendCode(countryCode, email, callback);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code, IRegisterCallback callback) {
        String key = TuyaCloud.key(countryCode, phone);
        register(key, phone, password, TuyaCloud.passwords.containsKey(key) ? "account exists" : !useCode(key, code) ? "wrong code" : null, callback);
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, IRegisterCallback callback) {
        String key = TuyaCloud.key(countryCode, email);
        register(key, email, password, TuyaCloud.passwords.containsKey(key) ? "account exists" : !ValidatorUtil.isEmail(email) ? "invalid email" : null, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        login(TuyaCloud.key(countryCode, phone), phone, password, callback);
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        login(TuyaCloud.key(countryCode, email), email, password, callback);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword, IResetPasswordCallback callback) {
        resetPassword(TuyaCloud.key(countryCode, phone), code, newPassword, callback);
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword, IResetPasswordCallback callback) {
        resetPassword(TuyaCloud.key(countryCode, email), code, newPassword, callback);
    }

    private void sendCode(String countryCode, String account, final IValidateCallback callback) {
        final String error = TextUtils.isEmpty(account) ? "empty account" : null;
        if (error == null) {
            String code = String.format(Locale.US, "%06d", TuyaCloud.random.nextInt(1000000));
            TuyaCloud.codes.put(TuyaCloud.key(countryCode, account), code);
            // Unlike the vendor SDK, whose cloud sends the code to the user by SMS or email, this
            // stub sends no message: it only writes the six-digit code to the log, for both the
            // phone and the email path.
            Log.i("TuyaUser", "verification code for " + account + ": " + code);
        }
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(TuyaCloud.code(error), error);
                }
            }
        });
    }

    /** True once for the last code issued to this account. */
    private boolean useCode(String key, String code) {
        return code != null && code.equals(TuyaCloud.codes.get(key)) && TuyaCloud.codes.remove(key) != null;
    }

    /** A new account is signed in at once. */
    private void register(String key, String account, String password, final String error, final IRegisterCallback callback) {
        if (error == null) {
            TuyaCloud.passwords.put(key, password);
            TuyaCloud.user = key;
        }
        final User user = new User(account);
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(user);
                } else {
                    callback.onError(TuyaCloud.code(error), error);
                }
            }
        });
    }

    private void login(String key, String account, String password, final ILoginCallback callback) {
        String stored = TuyaCloud.passwords.get(key);
        final String error = stored == null ? "unknown account" : !stored.equals(password) ? "wrong password" : null;
        if (error == null) {
            TuyaCloud.user = key;
        }
        final User user = new User(account);
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(user);
                } else {
                    callback.onError(TuyaCloud.code(error), error);
                }
            }
        });
    }

    private void resetPassword(String key, String code, String newPassword, final IResetPasswordCallback callback) {
        final String error = !TuyaCloud.passwords.containsKey(key) ? "unknown account" : !useCode(key, code) ? "wrong code" : null;
        if (error == null) {
            TuyaCloud.passwords.put(key, newPassword);
        }
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(TuyaCloud.code(error), error);
                }
            }
        });
    }
}
