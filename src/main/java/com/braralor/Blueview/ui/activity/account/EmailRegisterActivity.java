/*
 * Sets a password for an email account and registers it through the Tuya user SDK, using the
 * country name, country code and account passed in the launching Intent. On success the
 * credentials are stored with AccountInfoStore, and a login runs if the SDK reports no session.
 * enterStartPage then closes every other activity in MeshAppState.activityStack and opens
 * GetStartActivity. The activity puts itself into that shared map under its simple class name in
 * onCreate and removes that entry in onDestroy.
 */
package com.braralor.Blueview.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.BaseActivity;

import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.DeviceInfoBean;
import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

public class EmailRegisterActivity extends BaseActivity {
    private EditText mEtPassword;
    private ImageView mShowPasswordView;
    private boolean isShowPassword = false;
    /**
     * Country name, country code and account are read in initData from the Intent extras
     * "countryName", "countryCode" and "account". Each is null if the caller did not supply that
     * extra.
     */
    private String mCountryName;
    private String mCountryCode;
    private String mAccount;
    private Button mConfirmPassword;
    private RelativeLayout mBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // initView must run before initListener, because the listeners are attached to the views
        // it looks up.
        initView();
        initListener();
        initData();
        // The map is keyed by simple class name, so a second instance would overwrite this entry.
        // enterStartPage skips this key when it finishes the others.
        MeshAppState.activityStack.put(EmailRegisterActivity.class.getSimpleName(), this);
    }

    private void initData() {
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        mAccount = getIntent().getStringExtra("account");
    }

    private void initView() {
        mBackView = findViewById(R.id.ll_back_view);
        mEtPassword = (EditText) findViewById(R.id.user_password);
        mShowPasswordView = (ImageView) findViewById(R.id.show_password_change);
        mConfirmPassword = findViewById(R.id.btn_confirm_password);
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShowPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before passwordShow reads it, so the first tap (false to
                // true) switches the field to visible text.
                isShowPassword = !isShowPassword;
                passwordShow();
            }
        });
        mConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.account_password_empty_reminder));
                } else {
                    // The progress dialog opened here is closed by dismiss() in each error
                    // callback or by enterStartPage.
                    showDialog();
                    TuyaUser.getUserInstance().registerAccountWithEmail(mCountryCode, mAccount, password, new IRegisterCallback() {
                        @Override
                        public void onSuccess(User user) {
                            // The account record reuses DeviceInfoBean fields: deviceId holds the
                            // account, macAddress the password, uuid the country code and
                            // productKey the country name, and deviceName is left empty.
                            DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
                            deviceInfoBean.deviceId = mAccount;
                            deviceInfoBean.macAddress = password;
                            deviceInfoBean.deviceName = "";
                            deviceInfoBean.uuid = mCountryCode;
                            deviceInfoBean.productKey = mCountryName;
                            AccountInfoStore.saveAccountInfo(deviceInfoBean);
                            // Registration may leave no session. In that case a login with the
                            // same country code, account and password runs before moving on. If
                            // that login fails, only its code and message are shown and the user
                            // stays on this screen.
                            if (!TuyaUser.getUserInstance().isLogin()) {
                                showToast("没有登陆");
                                Log.i("braralor", "没有登陆");
                                TuyaUser.getUserInstance().loginWithEmail(mCountryCode, mAccount, password, new ILoginCallback() {
                                    @Override
                                    public void onSuccess(User user) {
                                        enterStartPage();
                                    }

                                    @Override
                                    public void onError(String code, String error) {
                                        showToast(code + error);
                                        dismiss();
                                    }
                                });
                            } else {
                                showToast("登陆成功");
                                Log.i("braralor", "登陆成功");
                                enterStartPage();
                                dismiss();
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            showToast(code + error);
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    private void enterStartPage() {
        // Every other registered activity is finished and then the whole map is cleared, so
        // GetStartActivity opens with no earlier account screens behind it.
        for (Map.Entry<String, BaseActivity> entry : MeshAppState.activityStack.entrySet()) {
            if (!entry.getKey().equals(EmailRegisterActivity.class.getSimpleName())) {
                entry.getValue().finish();
            }
        }
        MeshAppState.activityStack.clear();
        startActivity(new Intent(EmailRegisterActivity.this, GetStartActivity.class));
        finish();
        dismiss();
    }

    private void passwordShow() {
        if (isShowPassword) {
            mShowPasswordView.setImageResource(R.drawable.icon_password_visible);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mShowPasswordView.setImageResource(R.drawable.icon_password_gone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshAppState.removeActivity(EmailRegisterActivity.class.getSimpleName());
    }
}
