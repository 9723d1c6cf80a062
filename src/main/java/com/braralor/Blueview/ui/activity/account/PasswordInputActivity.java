/*
 * Collects a password, and for phone numbers a verification code, then either registers a new
 * account or resets the password of an existing one, chosen by the integer "Type" extra (0
 * registers, any other value resets). onCreate reads the intent extras before building the views,
 * because initView uses the user name and the type to decide whether the code row is shown. The
 * code button asks the Tuya user API for a code and starts the mWaitAuthCode countdown, which
 * locks the button until the count falls below zero. doneOnClick checks the input, shows a
 * progress dialog and picks one of four account calls; a successful registration opens
 * GetStartActivity, while a reset also wipes stored mesh state before returning to login.
 */
package com.braralor.Blueview.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;

import java.util.Map;

import unnamed.DeviceInfoBean;
import unnamed.AccountInfoStore;
import unnamed.MeshAppState;
import unnamed.SessionManager;
import unnamed.StatusBarUtil;
import unnamed.DelayedTaskScheduler;

public class PasswordInputActivity extends BaseActivity {

    private TextView mPageTitle;

    private TextView mTvGetCode;
    private EditText mEdtCode;
    private EditText mPassword;
    private RelativeLayout mRlInputCode;
    private ImageView mImgShowPw;

    /**
     * Account name from the intent; ValidatorUtil.isEmail on it chooses email or phone handling
     * for the code request, the input check and the account call.
     */
    private String mUserName;
    private String mCountryCode;

    /**
     * 0 means register, and is also the value when the extra is absent; any other value takes the
     * reset branch in doneOnClick, and 1 also retitles the page and forces the code row visible.
     */
    private int mType;
    /**
     * Seconds left before a new code may be requested; reset to 60 after each successful request
     * and counted down by mWaitAuthCode.
     */
    private int mWaitTimes = 60;

    // Counts down the wait before another verification code may be requested
    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {

            // The count is decremented before the test, so from 60 the first run shows 59 and the
            // run that reaches 0 still shows "(0 ...)"; only the next run, reaching -1, stops the
            // countdown.
            mWaitTimes -= 1;
            if (mWaitTimes < 0) {
                // Stops the scheduler from running this task again; the view changes go through
                // runOnUiThread so they happen on the UI thread whatever thread the scheduler
                // uses.
                DelayedTaskScheduler.getInstance().cancel(mWaitAuthCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvGetCode.setClickable(true);
                        mTvGetCode.setTextColor(
                                getResources().getColor(R.color.btn_normal_yellow));
                        mTvGetCode.setText(getResources().getString(R.string.get_validate_code));
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvGetCode.setClickable(false);
                        // While waiting, the button is unclickable and grey and shows the
                        // remaining seconds.
                        mTvGetCode.setTextColor(0x99999999);
                        mTvGetCode.setText("(" + mWaitTimes + " " + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_input);

        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_end_color));

        initData();
        initView();

    }

    private void initView() {
        mTvGetCode = findViewById(R.id.tv_get_phone_code);
        mEdtCode = findViewById(R.id.edt_phone_code);
        mPassword = findViewById(R.id.user_password);
        mRlInputCode = findViewById(R.id.rl_input_code);
        mImgShowPw = findViewById(R.id.show_password_change);
        mPageTitle = findViewById(R.id.page_title);

        // Email accounts get no code field for registration; phone accounts see it.
        if (ValidatorUtil.isEmail(mUserName)) {
            mRlInputCode.setVisibility(View.GONE);
        } else {
            mRlInputCode.setVisibility(View.VISIBLE);
        }

        // A password reset needs a code for email accounts too, so this overrides the email case
        // above.
        if (mType == 1) {
            mPageTitle.setText(getString(R.string.find_pwd));
            mRlInputCode.setVisibility(View.VISIBLE);
        }

        mTvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ValidatorUtil.isEmail(mUserName)) {
                    // Only a successful code request restarts the countdown from 60; on error the
                    // button stays clickable and the server message is shown.
                    TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, mUserName, new IValidateCallback() {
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
                } else {
                    TuyaUser.getUserInstance().getValidateCode(mCountryCode, mUserName, new IValidateCallback() {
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

            }
        });
    }

    private void initData() {

        Intent intent = getIntent();

        mType = intent.getIntExtra("Type", 0);
        mUserName = intent.getStringExtra("userName");
        mCountryCode = intent.getStringExtra("countryCode");

    }

    /**
     * Bound from the layout through its public View parameter. The password must be non-empty, and
     * the code is required only for phone accounts, which matches the field being hidden for email
     * registration. Both values are trimmed, so input made only of spaces counts as empty.
     */
    public void doneOnClick(View view) {

        String authCode = mEdtCode.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.account_password_empty_reminder));
            return;
        }

        if (!ValidatorUtil.isEmail(mUserName) && TextUtils.isEmpty(authCode)) {
            showToast(getString(R.string.verification_code_is_not_correct));
            return;
        }

        // The dialog opened here is closed by dismiss() in every error callback and on register
        // success; on reset success the delayed task in resetSuccess closes it.
        showDialog();
        if (mType == 0) {
            if (ValidatorUtil.isEmail(mUserName)) {
                //Email
                TuyaUser.getUserInstance().registerAccountWithEmail(mCountryCode, mUserName, password, new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {

                        dismiss();

                        // Saves the new credentials in the stored bean's fields: the user name
                        // goes in deviceId, the password in macAddress and the country code in
                        // uuid, with the other fields blank.
                        DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
                        deviceInfoBean.deviceId = mUserName;
                        deviceInfoBean.macAddress = password;
                        deviceInfoBean.deviceName = "";
                        deviceInfoBean.uuid = mCountryCode;
                        deviceInfoBean.productKey = "";

                        AccountInfoStore.saveAccountInfo(deviceInfoBean);

                        // NEW_TASK with CLEAR_TASK clears the current task, including this
                        // activity, so Back cannot return to the form; the credentials and
                        // isReadyLogin false are passed to GetStartActivity.
                        Intent intent = new Intent(PasswordInputActivity.this, GetStartActivity.class);
                        intent.putExtra("userName", mUserName);
                        intent.putExtra("userPassword", password);
                        intent.putExtra("countryCode", mCountryCode);
                        intent.putExtra("isReadyLogin", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            } else {
                //phone
                TuyaUser.getUserInstance().registerAccountWithPhone(mCountryCode, mUserName, password, authCode, new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {

                        dismiss();

                        // Same hand-off as the email branch: the intent is built first but only
                        // started after the credentials are saved.
                        Intent intent = new Intent(PasswordInputActivity.this, GetStartActivity.class);
                        intent.putExtra("userName", mUserName);
                        intent.putExtra("userPassword", password);
                        intent.putExtra("countryCode", mCountryCode);
                        intent.putExtra("isReadyLogin", false);

                        DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
                        deviceInfoBean.deviceId = mUserName;
                        deviceInfoBean.macAddress = password;
                        deviceInfoBean.deviceName = "";
                        deviceInfoBean.uuid = mCountryCode;
                        deviceInfoBean.productKey = "";

                        AccountInfoStore.saveAccountInfo(deviceInfoBean);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            }
        } else {
            if (ValidatorUtil.isEmail(mUserName)) {
                // Reset calls pass the code the user typed; both successes go through
                // resetSuccess.
                TuyaUser.getUserInstance().resetEmailPassword(mCountryCode, mUserName, authCode, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        resetSuccess();
                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            } else {
                TuyaUser.getUserInstance().resetPhonePassword(mCountryCode, mUserName, authCode, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        resetSuccess();
                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Runs on reset success. It clears only the stored user name (deviceId), keeps the rest of the
     * saved bean, drops the in-memory mesh and deletes the SmartMesh.db database, then defers the
     * screen teardown to the main handler.
     */
    private void resetSuccess() {

        showToast(getResources().getString(R.string.modify_password_success));

        DeviceInfoBean deviceInfoBean = AccountInfoStore.getAccountInfo();
        deviceInfoBean.deviceId = "";

        AccountInfoStore.saveAccountInfo(deviceInfoBean);

        MeshAppState.blueMesh = null;
        deleteDatabase("SmartMesh.db");

        // For these 2000 ms the success toast is shown and the progress dialog stays up; the
        // teardown below runs afterwards.
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                dismiss();

                TelinkLightService.Instance().idleMode(false);
                for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {
                    // ThirdContentActivity is skipped here, and this activity finishes itself at
                    // the end; the map is cleared afterwards so no finished entries remain.
                    if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                        entry.getValue().finish();
                    }
                }
                MeshAppState.activityStack.clear();
                SessionManager.getInstance().clear();
                Intent intent = new Intent(PasswordInputActivity.this, LoginActivity.class);
                startActivity(intent);
                PasswordInputActivity.this.finish();
            }
        }, 2000);
    }

    public void backOnClick(View view) {
        finish();
    }

    /**
     * Tracks whether the password is shown in plain text; it starts hidden.
     */
    private boolean isShowPw = false;

    /**
     * Bound from the layout. The branch reads the old state: if the password was shown, the field
     * switches to the masked variation, otherwise to the visible one, and the flag is flipped
     * last.
     */
    public void showPwOnClick(View view) {
        if(isShowPw){
            mImgShowPw.setImageResource(R.drawable.icon_password_hide);
            mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }else{
            mImgShowPw.setImageResource(R.drawable.icon_password_display);
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        mPassword.setSelection(mPassword.getText().length());
        isShowPw = !isShowPw;
    }
}
