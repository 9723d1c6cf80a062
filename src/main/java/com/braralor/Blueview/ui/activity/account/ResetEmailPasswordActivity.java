/*
 * Screen that resets the account password with a code sent by email, through the Tuya user SDK.
 * initData takes the country code and account from the launching intent in find-password mode
 * (logway 0), or from the stored account info otherwise. The get-code button asks for an email
 * code and starts a once-a-second countdown in mWaitAuthCode. The confirm button sends the code
 * and new password; on success passwordSuccess clears stored fields, finishes every other activity
 * in MeshAppState.activityStack and after one second opens LoginActivity. The activity adds itself
 * to that stack in onCreate, and in onDestroy removes itself and cancels the countdown.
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

import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.BaseActivity;

import java.util.Iterator;
import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.DelayedTaskScheduler;
import unnamed.DeviceInfoBean;
import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

/**
 * Lets the user reset the account password with an emailed code.
 */
public class ResetEmailPasswordActivity extends BaseActivity {
    private TextView mPageTitle;
    private RelativeLayout mBackView;
    private TextView mTvUserAccount;
    private Button mConfirmPassword;
    private EditText mEmailCode;
    private Button mGetAuthCode;
    /**
     * Page mode from the "logway" extra, 0 when absent: 0 is find-password and any other value is
     * change-password. It picks the title and where the country code and account come from.
     */
    private int mPageWay;
    private String mCountryName, mCountryCode, mAccount;
    private EditText mEtPassword;
    private ImageView mShowPasswordView;
    /**
     * Whether the password field shows plain text. The eye icon flips it, and passwordShow applies
     * it, also on each onResume.
     */
    private boolean isShowPassword = false;
    private String mPassword;
    /**
     * Seconds left before another code may be requested; set to 60 on each successful request and
     * counted down by mWaitAuthCode.
     */
    private int mWaitTimes = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_email_password);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_end_color));
        // initView must run before initData, which writes into the views it looks up.
        initView();
        initData();
        initListener();
        // Stored under the class's simple name: passwordSuccess uses that key to spare this screen
        // when finishing the others, and onDestroy removes it.
        MeshAppState.activityStack.put(ResetEmailPasswordActivity.class.getSimpleName(), this);
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mCountryCode and mAccount as set by initData. On error only the SDK's
                // message is shown and no countdown starts.
                TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        // The button stays clickable until the first countdown run, one second
                        // after this call.
                        mWaitTimes = 60;
                        DelayedTaskScheduler.getInstance().postDelayed(mWaitAuthCode, 1000L, 0L);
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
                // Both inputs are trimmed, so an entry of only spaces counts as empty and no
                // request is sent.
                String validationCode = mEmailCode.getText().toString().trim();
                final String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(validationCode) || TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.account_password_empty_reminder));
                } else {
                    // On success the progress dialog stays up until passwordSuccess dismisses it a
                    // second later; on error it is dismissed at once.
                    showDialog();
                    TuyaUser.getUserInstance().resetEmailPassword(mCountryCode, mAccount, validationCode, password, new IResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            passwordSuccess(password);
                            showToast(getString(R.string.success));
                        }

                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    private void passwordSuccess(String password) {

        // Clears the stored macAddress and deviceId and saves the record back before the move to
        // login.
        DeviceInfoBean deviceInfoBean = AccountInfoStore.getAccountInfo();
        deviceInfoBean.macAddress = "";
        deviceInfoBean.deviceId = "";
        AccountInfoStore.saveAccountInfo(deviceInfoBean);

        showToast(getResources().getString(R.string.modify_password_success));
        // Walks the whole stack and finishes every registered screen except this one, then empties
        // the stack. This screen itself finishes only in the delayed step below.
        Iterator<Map.Entry<String, BaseActivity>> iterator = MeshAppState.activityStack.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BaseActivity> next = iterator.next();
            if (!next.getKey().equals(ResetEmailPasswordActivity.class.getSimpleName())) {//如果不是重置密码界面，就finish
                next.getValue().finish();
            }
        }
        MeshAppState.activityStack.clear();
        // After 1000 ms the dialog is closed, LoginActivity is started and this screen finishes.
        DelayedTaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Intent intent = new Intent(ResetEmailPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                ResetEmailPasswordActivity.this.finish();
            }
        }, 1000L);
    }


    private void initView() {
        mPageTitle = findViewById(R.id.page_title);
        mBackView = findViewById(R.id.ll_back_view);
        mTvUserAccount = findViewById(R.id.user_register_phone);
        mConfirmPassword = findViewById(R.id.btn_confirm_password);
        mEmailCode = findViewById(R.id.phone_auth_code);
        mGetAuthCode = findViewById(R.id.get_code);
        mEtPassword = findViewById(R.id.user_set_password);
        mShowPasswordView = findViewById(R.id.show_password_change);
    }

    private void initData() {
        DeviceInfoBean info = AccountInfoStore.getAccountInfo();
        mPageWay = getIntent().getIntExtra("logway", 0);
        mCountryName = getIntent().getStringExtra("countryName");
        // Find-password (mode 0) serves the account typed on RegisterActivity; change-password the
        // stored one (uuid and deviceId). Both go to the email-code and reset calls.
        mCountryCode = mPageWay == 0 ? getIntent().getStringExtra("countryCode") : info.uuid;
        mAccount = mPageWay == 0 ? getIntent().getStringExtra("account") : info.deviceId;
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        if (mPageWay == 0) {
            mPageTitle.setText(getResources().getString(R.string.find_pwd_email));
        } else {
            mPageTitle.setText(getResources().getString(R.string.ty_login_modify_password));
        }
    }

    private void passwordShow() {
        // Switches between the visible-password and hidden-password input types, with the matching
        // eye icon; only the variation flag differs.
        if (isShowPassword) {
            mShowPasswordView.setImageResource(R.drawable.icon_password_display);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mShowPasswordView.setImageResource(R.drawable.icon_password_hide);
        }
    }

    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking. Starting from 60, runs show 59 down to 0, and the run
            // that reaches -1 cancels the task and restores the button.
            mWaitTimes--;
            if (mWaitTimes < 0) {
                DelayedTaskScheduler.getInstance().cancel(mWaitAuthCode);
                // View changes go through runOnUiThread, so they are made on the main thread
                // whatever thread the scheduler uses for this run.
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
                        mGetAuthCode.setText("(" + mWaitTimes + " " + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the show/hide state each time the screen comes back. On first start
        // isShowPassword is false, so the field is set to hidden.
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshAppState.removeActivity(ResetEmailPasswordActivity.class.getSimpleName());
        // Cancels the countdown with the scheduler so later runs no longer touch this screen's
        // views.
        DelayedTaskScheduler.getInstance().cancel(mWaitAuthCode);
    }
}
