/*
 * Signs a user in by email or phone through the Tuya user SDK once a country has been picked in
 * CountryActivity, then chooses the mesh to use. A successful login stores the credentials with
 * AccountInfoStore and asks MeshSyncManager to query the account's meshes. Because onCreate
 * registers this activity as the sync listener, the answer arrives in refreshSuccess or
 * refreshFail. refreshSuccess sends an account with no meshes to GetStartActivity. Otherwise it
 * adds the local mesh, reloads all meshes, picks the current one and opens MainActivity.
 */
package com.braralor.Blueview.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.CountryActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.interfaces.SynchNetworkDataListener;

import unnamed.AccountInfoStore;
import unnamed.AlarmDataStore;
import unnamed.DeviceInfoBean;
import unnamed.MeshAppState;
import unnamed.MeshNameGenerator;
import unnamed.MeshSyncManager;
import unnamed.PasswordGenerator;
import unnamed.StatusBarUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, SynchNetworkDataListener {
    private TextView mRegisterUser;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private ImageView mImgWechat;
    private ImageView mImgQQ;
    private ImageView mImgTwitter;
    private ImageView mImgFacebook;
    private TextView mTvForgetPassword;
    private Button mBtnLogin;
    /**
     * onActivityResult acts only when the request code is REQUEST_CODE and the result code is
     * RESULT_CODE (10). Any other pair is passed straight to the superclass.
     */
    private static final int REQUEST_CODE = 110;
    public static final int RESULT_CODE = 10;
    private String mUserName;
    private String mUserPassword;
    private RelativeLayout mChoseCountry;
    private String mCountryName = "中国";
    /**
     * "0" means no country has been chosen yet. Until onActivityResult stores a real code, the
     * login button shows popTipDialog instead of sending a request.
     */
    private String mCountryCode = "0";
    private ImageView mShowPasswordView;
    private TextView mTvCountryCode;
    /**
     * Read by passwordShow before it is flipped, so after each tap it is true while the password
     * is shown as plain text.
     */
    private boolean isShowPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_fragemnt);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.status_bar));
        initView();
        initListener();
        // Registered before any login can start, so the result of queryBlueMeshes reaches
        // refreshSuccess or refreshFail on this activity.
        MeshSyncManager.getInstance().setSyncListener(this);
        MeshAppState.activityStack.put(LoginActivity.class.getSimpleName(), this);
    }

    private void initListener() {
        mImgQQ.setOnClickListener(this);
        mImgWechat.setOnClickListener(this);
        mImgTwitter.setOnClickListener(this);
        mImgFacebook.setOnClickListener(this);
        findViewById(R.id.enter_experience).setOnClickListener(this);
        mChoseCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName = mEtAccount.getText().toString().trim();
                mUserPassword = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPassword)) {
                    showToast(getResources().getString(R.string.account_password_empty_reminder));
                } else {
                    // This check comes after the empty-field test. A user with both fields filled
                    // but no country sees the area reminder dialog, and no login request is sent.
                    if (mCountryCode.equals("0")) {
                        popTipDialog();
                        return;
                    }
                    showDialog();
                    // ValidatorUtil.isEmail picks the route. Anything else, such as a plain string
                    // of digits, is sent as a phone number with the same country code and the
                    // shared loginCallback.
                    if (ValidatorUtil.isEmail(mUserName)) {
                        //login by email
                        TuyaUser.getUserInstance().loginWithEmail(mCountryCode, mUserName, mUserPassword, loginCallback);
                    } else {
                        // login by phone
                        TuyaUser.getUserInstance().loginWithPhonePassword(mCountryCode, mUserName, mUserPassword, loginCallback);
                    }
                }
            }
        });
        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity gets "logway" = 1 from the forgot-password link and 0 from the
                // register link below.
                intent.putExtra("logway", 1);
                startActivity(intent);
            }
        });
        mRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("logway", 0);
                startActivity(intent);
            }
        });
        mShowPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is applied before it is flipped. Starting from false, the
                // first tap shows the password and sets the flag to true, and the next tap hides
                // it again.
                passwordShow();
                isShowPassword = !isShowPassword;
            }
        });
    }

    private void passwordShow() {
        if (isShowPassword) {
            mShowPasswordView.setImageResource(R.drawable.icon_password_hide);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mShowPasswordView.setImageResource(R.drawable.icon_password_display);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type change.
        mEtPassword.setSelection(mEtPassword.getText().length());
    }

    private void initView() {
        //登陆身份按钮
        mImgQQ = (ImageView) findViewById(R.id.img_qq);
        mImgWechat = (ImageView) findViewById(R.id.img_wechat);
        mImgTwitter = (ImageView) findViewById(R.id.img_twitter);
        mImgFacebook = (ImageView) findViewById(R.id.img_facebook);
        //选择国家地区
        mChoseCountry = (RelativeLayout) findViewById(R.id.chose_country_or_area);
        //登陆按钮
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        //登陆账号
        mEtAccount = (EditText) findViewById(R.id.user_account);
        //登陆密码
        mEtPassword = (EditText) findViewById(R.id.user_password);
        //忘记密码
        mTvForgetPassword = (TextView) findViewById(R.id.forget_password);
        //注册
        mRegisterUser = (TextView) findViewById(R.id.start_register);
        //国家地区前缀
        mTvCountryCode = (TextView) findViewById(R.id.country_name_code);
        //密码显示隐藏
        mShowPasswordView = findViewById(R.id.show_password_change);
        // The field starts hidden, matching the initial isShowPassword = false.
        mShowPasswordView.setImageResource(R.drawable.icon_password_hide);
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String countryName = extras.getString("countryName", getResources().getString(R.string.china));
                String countryCode = extras.getString("countryNumber", "86");
                // Removes the plus sign, so "+86" becomes "86". Missing keys fall back to the
                // localized China name and "86".
                countryCode = countryCode.replace("+", "").trim();
                mCountryName = countryName;
                mCountryCode = countryCode;
            }
            // The label is posted to MeshAppState.mainHandler even when the result carried no
            // extras. In that case it shows the previous name and code, such as the initial code
            // 0.
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setTextColor(0xff666666);
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shared by the email and phone login paths. The progress dialog is not closed on success; the
     * outcome of the mesh sync decides what happens next, and refreshFail dismisses it.
     */
    ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onSuccess(User user) {
            // Uses the same field packing as at registration: uuid holds the country code,
            // productKey the country name, deviceId the account and macAddress the password.
            DeviceInfoBean deviceInfoBean = new DeviceInfoBean();
            deviceInfoBean.uuid = mCountryCode;
            deviceInfoBean.productKey = mCountryName;
            deviceInfoBean.deviceId = mUserName;
            deviceInfoBean.macAddress = mUserPassword;
            deviceInfoBean.deviceName = "";
            AccountInfoStore.saveAccountInfo(deviceInfoBean);
            MeshSyncManager.getInstance().queryBlueMeshes();
        }

        @Override
        public void onError(String code, String error) {
            showToast(error);
            dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshAppState.removeActivity(LoginActivity.class.getSimpleName());
    }

    private void enterStartPage() {
        // Unlike enterMainPage, this leaves MeshAppState.activityStack untouched. GetStartActivity
        // clears it when it opens MainActivity.
        startActivity(new Intent(this, GetStartActivity.class));
        this.finish();

    }

    private void enterMainPage() {
        startActivity(new Intent(this, MainActivity.class));
        MeshAppState.activityStack.clear();
        this.finish();
    }

    private void popTipDialog() {
        // The dialog is shown first so that its window exists. The custom layout is then set, and
        // the focus flags are cleared with a visible soft input mode so the window can take
        // keyboard focus.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_area_remind);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            // Without a window there is no layout, so the confirm button is never looked up or
            // wired.
            return;
        }
        Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The four social-login icons are registered as click targets, but their cases do nothing.
        switch (v.getId()) {
            case R.id.img_facebook:
                break;
            case R.id.img_qq:
                break;
            case R.id.img_twitter:
                break;
            case R.id.img_wechat:
                break;
            case R.id.enter_experience:
                // Experience mode: SecondActivity page 3 lists virtual lights, no account needed.
                startActivity(new Intent(this, SecondActivity.class).putExtra("page_type", 3));
                break;
        }
    }

    @Override
    public void refreshSuccess() {
        // No meshes after the sync means the account has none yet, so GetStartActivity creates the
        // first ones.
        if (MeshAppState.meshes == null || MeshAppState.meshes.size() == 0) {
            enterStartPage();
        } else {
            // Read first: addLocalNetwork stores the local network as the current one.
            String currentNetId = AccountInfoStore.getCurrentNetId();
            addLocalNetwork("Fulife");
            MeshAppState.getInstance().loadMeshes();
            String meshId;
            if (TextUtils.isEmpty(currentNetId)) {
                // With no stored current id, the first mesh in the SDK's list is used.
                BlueMeshBean bean = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0);
                meshId = bean.getMeshId();
            } else {
                meshId = currentNetId;
            }
            Mesh mesh = MeshAppState.meshes.get(meshId);
            // A stored id that is not in the reloaded map falls back to the first SDK mesh. If
            // that lookup also fails, mesh stays null.
            if (mesh == null) {
                BlueMeshBean bean = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0);
                meshId = bean.getMeshId();
                mesh = MeshAppState.meshes.get(meshId);
            }
            // only mesh ids are logged, the meshes carry their passwords
            Log.i("braralor","mesh=="+ MeshAppState.meshes.keySet());
            Log.i("braralor","meshId=="+ (mesh == null ? null : mesh.netId));
            // This replaces the local mesh that addLocalNetwork made current, so the chosen
            // network is active when MainActivity opens.
            MeshAppState.getInstance().setCurrentMesh(mesh);
            MeshAppState.getInstance().initCurrentMesh();
            enterMainPage();
        }
    }

    @Override
    public void refreshFail(String reason) {
        showToast(reason);
        dismiss();
    }

    //本地的局域网
    private void addLocalNetwork(String localName) {
        // Unlike the first-start version in GetStartActivity, the net name and password are
        // derived from localName by the generators instead of being fixed. The id "local_net_id"
        // is the same, so the entry is written under that key.
        Mesh mesh = new Mesh();
        mesh.mGateWayArray = new SparseArray<>();
        mesh.netName = PasswordGenerator.generateNetName(localName);
        mesh.localName = localName;
        mesh.password = MeshNameGenerator.generatePassword(mesh.localName);
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";
        mesh.netId = "local_net_id";
        MeshAppState.meshes.put(mesh.netId, mesh);
        AlarmDataStore.getInstance().saveMesh(mesh);
        initMesh(mesh);
    }

    /**
     * Unlike initMesh in GetStartActivity, this one does not navigate, because refreshSuccess
     * still has to choose the current mesh.
     */
    private void initMesh(Mesh mesh) {
        MeshAppState.getInstance().setCurrentMesh(mesh);
        AccountInfoStore.setCurrentNetId(mesh.netId);
        MeshAppState.getInstance().initCurrentMesh();
    }
}
