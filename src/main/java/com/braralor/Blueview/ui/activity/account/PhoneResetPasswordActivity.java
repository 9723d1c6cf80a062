/*
 * Lets the user set a new password with an SMS verification code. It serves two modes: recovering
 * a phone account (logway 0, reached from RegisterActivity after a code was already sent) or
 * changing the stored account's password (any other logway). initData fixes the country code and
 * account once, and every later SDK call reuses them: requesting a code, resetting the password
 * and logging in. A shared countdown runnable keeps the get-code button disabled until it runs
 * out; it starts on resume in recovery mode and after each successful code request. After a
 * successful reset, passwordSuccess either logs in with the new password or, when a session
 * already exists, wipes local account state and restarts from the launcher.
 */
package com.braralor.Blueview.ui.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.LauncherActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;

import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.DelayedTaskScheduler;
import unnamed.DeviceInfoBean;
import unnamed.MeshAppState;
import unnamed.SessionManager;
import unnamed.StatusBarUtil;

public class PhoneResetPasswordActivity extends BaseActivity {

    private Button mConfirmPassword;
    private EditText mEtPassword;
    private EditText mPhoneCode;
    private TextView mPageTitle;
    private RelativeLayout mBackView;
    private TextView mTvUserAccount;
    private String mCountryCode;
    private String mCountryName;
    private Button mGetAuthCode;
    private ImageView mShowPasswordView;
    private boolean isShowPassword = false;
    private String mAccount;
    /**
     * Zero means recovery mode; any other value is treated as change-password, both in initData
     * and in passwordSuccess.
     */
    private int mPageWay;
    /**
     * Seconds left before a new code may be requested; mWaitAuthCode lowers it once per run, and
     * it is set back to 60 only after a successful code request.
     */
    private int mWaitTimes = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_reset_password);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_end_color));
        initView();
        initData();
        initListener();
        // Registered under the class's simple name so that passwordSuccess can finish it along
        // with the other tracked screens; onDestroy removes the entry.
        MeshAppState.activityStack.put(PhoneResetPasswordActivity.class.getSimpleName(), this);
    }

    private void initListener() {

        mGetAuthCode.setClickable(false);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Country code and account are the ones initData chose.
                TuyaUser.getUserInstance().getValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        // The countdown restarts from 60 before the runnable is scheduled, so a
                        // repeated request after expiry gets the full wait again instead of
                        // continuing from below zero.
                        mWaitTimes = 60;
                        DelayedTaskScheduler.getInstance().postDelayed(mWaitAuthCode, 1000, 0);
                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                    }
                });
            }
        });

        mShowPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                passwordShow();
            }
        });

        mConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = mPhoneCode.getText().toString().trim();
                final String password = mEtPassword.getText().toString().trim();

                // Both fields must be non-empty after trimming, so whitespace-only input is
                // rejected here; the SDK decides whether the code is correct and reports failures
                // through onError.
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
                    TuyaUser.getUserInstance().resetPhonePassword(mCountryCode, mAccount, code, password, new IResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            // The trimmed password is passed on because passwordSuccess may log in
                            // with it.
                            passwordSuccess(password);
                        }

                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                            dismiss();
                        }
                    });
                } else {
                    showToast(getString(R.string.account_password_empty_reminder));
                }
            }
        });
    }

    private void passwordSuccess(String password) {
        showToast(getResources().getString(R.string.modify_password_success));
        // Not being logged in means the recovery flow, so the app signs in with the new password
        // using the same country code and account that were used for the reset.
        if (!TuyaUser.getUserInstance().isLogin()) {
            TuyaUser.getUserInstance().loginWithPhonePassword(mCountryCode, mAccount, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    // In recovery mode (mPageWay 0) a successful login shows nothing more and
                    // leaves this screen open; other modes confirm and close.
                    if (mPageWay != 0) {
                        showToast(getString(R.string.success));
                        finish();
                    }
                }

                @Override
                public void onError(String code, String error) {
                    showToast(code + error);
                }
            });
        } else {
            // Already being logged in means the password was changed for the active session, so
            // stored credentials, the in-memory mesh and the local mesh database are discarded
            // before restarting.
            showDialog();
            AccountInfoStore.setUid("");
            AccountInfoStore.setToken("");
            AccountInfoStore.setAppName("Fulife");
            MeshAppState.blueMesh = null;
            deleteDatabase("SmartMesh.db");

            // After two seconds every tracked screen except ThirdContentActivity is finished, this
            // one included. finish() only schedules destruction, so the removeActivity calls in
            // onDestroy do not change the map while the loop iterates it. The map and session are
            // then cleared and the launcher is started.
            MeshAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    TelinkLightService.Instance().idleMode(false);
                    //遍历集合删除页面，除了ThirdContentActivity
                    for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {
                        if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }
                    MeshAppState.activityStack.clear();
                    SessionManager.getInstance().clear();

                    Intent loginIntent = new Intent(PhoneResetPasswordActivity.this, LauncherActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            }, 2000);
        }
    }

    private void initView() {
        mPageTitle = (TextView) findViewById(R.id.page_title);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mTvUserAccount = (TextView) findViewById(R.id.user_register_phone);
        mConfirmPassword = (Button) findViewById(R.id.btn_confirm_password);
        mPhoneCode = (EditText) findViewById(R.id.phone_auth_code);
        mGetAuthCode = (Button) findViewById(R.id.get_code);
        mEtPassword = (EditText) findViewById(R.id.user_set_password);
        mShowPasswordView = (ImageView) findViewById(R.id.show_password_change);
    }

    /**
     * The mode is read first because both the account source and the page title depend on it.
     */
    private void initData() {
        DeviceInfoBean infoBean = AccountInfoStore.getAccountInfo();
        mPageWay = getIntent().getIntExtra("logway", 0);
        mCountryName = getIntent().getStringExtra("countryName");
        // Find-password (mode 0) serves the account typed on RegisterActivity; change-password the
        // stored one (uuid and deviceId).
        mCountryCode = mPageWay == 0 ? getIntent().getStringExtra("countryCode") : infoBean.uuid;
        mAccount = mPageWay == 0 ? getIntent().getStringExtra("account") : infoBean.deviceId;
        // Shows the country code and account joined by a hyphen; for example, code "86" and
        // account "12345" give "86-12345".
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        if (mPageWay == 0) {
            mPageTitle.setText(getResources().getString(R.string.find_pwd_phonenumber));
        } else {
            mPageTitle.setText(getResources().getString(R.string.change_password));
        }
    }

    /**
     * Applies isShowPassword to both the eye icon and the input type; onResume calls it too, so
     * the field matches the flag each time the screen resumes.
     */
    private void passwordShow() {
        if (isShowPassword) {
            mShowPasswordView.setImageResource(R.drawable.icon_password_display);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mShowPasswordView.setImageResource(R.drawable.icon_password_hide);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In recovery mode a code was sent just before this screen opened, so the countdown starts
        // here from the current mWaitTimes without resetting it. In change-password mode no code
        // is pending, and the hint asks for a new password.
        if (mPageWay == 0) {
            DelayedTaskScheduler.getInstance().postDelayed(mWaitAuthCode, 1000, 0);
            mEtPassword.setHint(getString(R.string.password));
        } else {
            mEtPassword.setHint(getString(R.string.new_password));
        }
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it posts no more button updates to a destroyed activity.
        DelayedTaskScheduler.getInstance().cancel(mWaitAuthCode);
        MeshAppState.removeActivity(PhoneResetPasswordActivity.class.getSimpleName());
    }

    /**
     * Each run lowers mWaitTimes by one and updates the button through runOnUiThread, so the view
     * changes happen on the UI thread whichever thread runs this. Starting from 60, runs show 59
     * down to 0. The 61st run reaches -1, cancels itself on the scheduler and restores the
     * clickable get-code button.
     */
    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {
            mWaitTimes--;
            if (mWaitTimes < 0) {
                DelayedTaskScheduler.getInstance().cancel(mWaitAuthCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setTextColor(Color.WHITE);
                        mGetAuthCode.setText(getResources().getString(R.string.get_validate_code));
                        mGetAuthCode.setClickable(true);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_chamfer_selector);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setClickable(false);
                        mGetAuthCode.setTextColor(0x99999999);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
                        // The label is the remaining seconds followed by the localized unit
                        // string, wrapped in parentheses.
                        mGetAuthCode.setText("(" + mWaitTimes + getString(R.string.second) + ")");
                    }
                });
            }

        }
    };
}
