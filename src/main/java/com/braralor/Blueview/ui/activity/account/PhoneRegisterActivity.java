/*
 * Registers an account by phone number: the account, country code and country name arrive as
 * intent extras, the user asks for a verification code, then submits the code and a password. The
 * code button starts disabled and only becomes usable after the mWaitAuthCode countdown, which
 * onResume schedules, passes below zero; a successful code request restarts it from 60. On
 * successful registration the credentials are saved through AccountInfoStore, every other activity
 * tracked in MeshAppState.activityStack is finished, and GetStartActivity opens. The activity adds
 * itself to that map in onCreate and removes itself in onDestroy.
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

import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.BaseActivity;

import java.util.Map;

import unnamed.DeviceInfoBean;
import unnamed.AccountInfoStore;
import unnamed.MeshAppState;
import unnamed.StatusBarUtil;
import unnamed.DelayedTaskScheduler;

public class PhoneRegisterActivity extends BaseActivity {

    private EditText mPhoneCode, mEtPassword;
    private ImageView mShowPasswordView;
    private Button mGetAuthCode, mConfirmPassword;
    /**
     * mPassword is copied from the field just before registering so that registerSuccess can store
     * it when the asynchronous callback arrives.
     */
    private String mPassword, mAccount, mCountryCode, mCountryName;
    private RelativeLayout mBackView;
    private TextView mTvUserAccount, mPageTitle;
    private boolean isShowPassword = false;

    /**
     * Seconds left on the code button; onResume does not reset it, so a resumed screen continues
     * the count.
     */
    private int mWaitTimes = 60;

    // Counts down the wait before another verification code may be requested
    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {

            // From 60 the button shows 59 down to 0, then the run that reaches -1 cancels the task
            // and restores the white, enabled button. If the task runs again after that, the count
            // keeps falling and each run takes this same branch.
            mWaitTimes -= 1;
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
                        mGetAuthCode.setText("(" + mWaitTimes + " " + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code);

        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // initView must run before initData, which writes to the account text, the title and the
        // code button.
        initView();
        initData();
        initListener();
        // Registered under its simple class name so that enterStartPage, and resetSuccess in
        // PasswordInputActivity, can finish it; onDestroy removes the entry.
        MeshAppState.activityStack.put(PhoneRegisterActivity.class.getSimpleName(), this);
    }

    private void initListener() {
        // The code button stays unclickable until the countdown scheduled in onResume ends.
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
                // Requests a phone code only; on success the countdown restarts from 60 and the
                // button is locked again.
                TuyaUser.getUserInstance().getValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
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
                String authCode = mPhoneCode.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                // Both the code and the password must be non-empty after trimming; otherwise only
                // a reminder toast is shown and no request is sent.
                if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(password)) {
                    mPassword = password;
                    TuyaUser.getUserInstance().registerAccountWithPhone(mCountryCode, mAccount, password,
                            authCode, new IRegisterCallback() {
                                @Override
                                public void onSuccess(User user) {
                                    registerSuccess(user);
                                }

                                @Override
                                public void onError(String code, String error) {
                                    showToast(error);
                                }
                            });
                } else {
                    showToast(getString(R.string.account_password_empty_reminder));
                }
            }
        });
    }


    /**
     * Saves the account in the bean's fields: the account goes in deviceId, the password in
     * macAddress, the country name in productKey, the country code in uuid and the returned user's
     * nickname in deviceName; then it leaves for the start page.
     */
    private void registerSuccess(User user) {

        DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
        deviceInfoBean.deviceId = mAccount;
        deviceInfoBean.macAddress = mPassword;
        deviceInfoBean.productKey = mCountryName;
        deviceInfoBean.uuid = mCountryCode;
        deviceInfoBean.deviceName = user.getNickName();

        AccountInfoStore.saveAccountInfo(deviceInfoBean);

        enterStartPage();

    }


    private void initView() {
        mPageTitle = findViewById(R.id.page_title);
        mBackView = findViewById(R.id.ll_back_view);
        mTvUserAccount = findViewById(R.id.user_register_phone);
        mConfirmPassword = findViewById(R.id.btn_confirm_password);
        mPhoneCode = findViewById(R.id.phone_auth_code);
        mGetAuthCode = findViewById(R.id.get_code);
        mEtPassword = findViewById(R.id.user_set_password);
        mShowPasswordView = findViewById(R.id.show_password_change);
    }


    /**
     * Finishes every other tracked activity and clears the map before starting GetStartActivity,
     * then finishes this activity and calls dismiss().
     */
    private void enterStartPage() {
        for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {
            if (!entry.getKey().equals(PhoneRegisterActivity.class.getSimpleName())) {
                entry.getValue().finish();
            }
        }
        MeshAppState.activityStack.clear();
        startActivity(new Intent(this, GetStartActivity.class));
        finish();
        dismiss();
    }

    private void initData() {
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        mAccount = getIntent().getStringExtra("account");
        // Shown as the country code and the account joined by a hyphen.
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
        mPageTitle.setText(getResources().getString(R.string.ty_login_register));
    }

    /**
     * Applies the input type and icon that match isShowPassword; the click listener flips the flag
     * first, and onResume calls this to re-apply the current state.
     */
    private void passwordShow() {

        if (isShowPassword) {
            mShowPasswordView.setImageResource(R.drawable.icon_password_visible);
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mShowPasswordView.setImageResource(R.drawable.icon_password_gone);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules the countdown again, and that countdown is what enables the code
        // button on first display.
        DelayedTaskScheduler.getInstance().postDelayed(mWaitAuthCode, 1000L, 0L);
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates this activity's views after destruction.
        DelayedTaskScheduler.getInstance().cancel(mWaitAuthCode);
        MeshAppState.removeActivity(PhoneRegisterActivity.class.getSimpleName());
    }
}
