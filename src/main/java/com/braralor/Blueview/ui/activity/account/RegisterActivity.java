/*
 * Collects the account for either sign-up or password recovery, chosen by the "logway" extra
 * (REGISTER or FIND_PASSWORD), and routes to the next screen. The user may pick a country through
 * CountryActivity; onActivityResult stores the returned name and calling code, which
 * getCountryCode and the outgoing intents then use. The next-step button splits by input. An email
 * address in recovery mode first requests an email code, while for sign-up it goes straight to
 * email registration. Anything else requests an SMS code and, on success, opens phone registration
 * or phone password reset. A TabLayout paired with a ViewPager hosts phone and email fragments,
 * each given the same mode, with tab spacing adjusted by reflection.
 */
package com.braralor.Blueview.ui.activity.account;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.BaseActivity;
import com.braralor.Blueview.ui.activity.CountryActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.fragment.account.EmailRegisterFragment;
import com.braralor.Blueview.ui.fragment.account.PhoneRegisterFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

public class RegisterActivity extends BaseActivity {
    private RelativeLayout mChoseCountry;
    private Button mNextStep;
    private EditText mEtRegisterAccount;
    private TextView mTvCountryCode;
    /**
     * Matched in onActivityResult together with CountryActivity's LoginActivity.RESULT_CODE.
     */
    private static final int REQUEST_CODE = 111;


    /**
     * Defaults used until a country is picked; the code goes into every validation-code request
     * and both values are forwarded in the intents.
     */
    private String mCountryCode = "86";
    private TextView mTvPageTitle;
    private int mLoginWay;
    private String mCountryName = "中国";
    /**
     * Values of the "logway" extra read in onCreate; an absent extra falls back to 0, which is
     * REGISTER.
     */
    public static final int REGISTER = 0;
    public static final int FIND_PASSWORD = 1;

    private PhoneRegisterFragment phoneRegisterFragment;
    private EmailRegisterFragment emailRegisterFragment;

    private List<BaseFragment> list_fragment;
    private List<String> list_title;
    private TabLayout mTblRegister;
    private ViewPager mVpRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_end_color));
        // Read before initView and initData because the page title and both fragments' type depend
        // on it.
        mLoginWay = getIntent().getIntExtra("logway", 0);
        initView();
        initData();
        initListener();
        MeshAppState.activityStack.put(RegisterActivity.class.getSimpleName(), this);
    }

    private void initData() {
        mTvPageTitle = (TextView) findViewById(R.id.page_title);
        if (mLoginWay == FIND_PASSWORD) {
            mTvPageTitle.setText(getResources().getString(R.string.find_pwd));
        } else {
            mTvPageTitle.setText(getResources().getString(R.string.ty_login_register));
        }

        // Both fragments get the same mode. Their order in list_fragment fixes their page index,
        // phone at 0 and email at 1, matching the order of list_title.
        phoneRegisterFragment = new PhoneRegisterFragment();
        phoneRegisterFragment.setType(mLoginWay);

        emailRegisterFragment = new EmailRegisterFragment();
        emailRegisterFragment.setType(mLoginWay);

        list_fragment = new ArrayList<>();
        list_fragment.add(phoneRegisterFragment);
        list_fragment.add(emailRegisterFragment);

        list_title = new ArrayList<>();
        list_title.add(getString(R.string.register_phonenumber));
        list_title.add(getString(R.string.register_email));
        //给TabLayout设置标题
        mTblRegister.addTab(mTblRegister.newTab().setText(list_title.get(0)));
        mTblRegister.addTab(mTblRegister.newTab().setText(list_title.get(1)));
        //创建适配器
        VpAdapter vpAdapter = new VpAdapter(getSupportFragmentManager());
        //设置适配器
        mVpRegister.setAdapter(vpAdapter);
        //TabLayout和VP联动
        mTblRegister.setupWithViewPager(mVpRegister);
        // setupWithViewPager rebuilds the tabs from VpAdapter's page titles, replacing the two
        // added by hand. The reflection tweak is posted so that it runs after onCreate's setup, on
        // the tab views that call created.
        mTblRegister.post(new Runnable() {
            @Override
            public void run() {
                //调用反射修改宽度
                setIndicator(mTblRegister, 20, 20);
            }
        });
    }

    private void initView() {
        mChoseCountry = (RelativeLayout) findViewById(R.id.chose_country_or_area);
        mNextStep = (Button) findViewById(R.id.register_next_step);
        mEtRegisterAccount = (EditText) findViewById(R.id.register_user_account);
        mTvCountryCode = (TextView) findViewById(R.id.country_name_code);
        mTblRegister = findViewById(R.id.tbl_register);
        mVpRegister = findViewById(R.id.vp_register);
    }

    private void initListener() {
        mChoseCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that whitespace-only input fails the empty check and surrounding
                // spaces do not reach the email test or the SDK.
                final String account = mEtRegisterAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast(getResources().getString(R.string.account_password_empty_reminder));
                    return;
                }

                /**
                 * 1. 判断邮箱：注册时跳转到邮箱注册页面，找回密码时先发送验证码，成功后跳转到重置密码页面
                 * 2. 判断手机号：调用发送验证码接口，成功后，跳转到手机注册/重置密码页面
                 */
                //邮箱
                if (ValidatorUtil.isEmail(account)) {
                    // Recovery by email needs the code sent first, and the reset screen opens only
                    // on success. The intent passes logway REGISTER (0), which
                    // ResetEmailPasswordActivity receives as its mode.
                    if (mLoginWay == FIND_PASSWORD) {
                        TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, account, new IValidateCallback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(RegisterActivity.this, ResetEmailPasswordActivity.class);
                                intent.putExtra("logway", REGISTER);
                                intent.putExtra("account", account);
                                intent.putExtra("countryCode", mCountryCode);
                                intent.putExtra("countryName", mCountryName);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                            }
                        });
                    } else {
                        Intent intent = new Intent(RegisterActivity.this, EmailRegisterActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("countryCode", mCountryCode);
                        intent.putExtra("countryName", mCountryName);
                        startActivity(intent);
                    }
                } else {
                    // Any input that is not an email address is treated as a phone number. The SDK
                    // rejects invalid ones through onError, whose code and message are shown
                    // joined together.
                    TuyaUser.getUserInstance().getValidateCode(mCountryCode, account, new IValidateCallback() {
                        @Override
                        public void onSuccess() {
                            if (mLoginWay == REGISTER) {
                                Intent intent = new Intent(RegisterActivity.this, PhoneRegisterActivity.class);
                                intent.putExtra("logway", mLoginWay);
                                intent.putExtra("account", account);
                                intent.putExtra("countryCode", mCountryCode);
                                intent.putExtra("countryName", mCountryName);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(RegisterActivity.this, PhoneResetPasswordActivity.class);
                                // Here 0 is PhoneResetPasswordActivity's recovery mode, which
                                // makes it use this account and country code instead of the stored
                                // ones; the value only coincides with REGISTER.
                                intent.putExtra("logway", 0);
                                intent.putExtra("account", account);
                                intent.putExtra("countryCode", mCountryCode);
                                intent.putExtra("countryName", mCountryName);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            showToast(code + error);
                        }
                    });
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the country picker carrying LoginActivity's result code is handled;
        // any other result goes straight to super.
        if (requestCode == REQUEST_CODE && resultCode == LoginActivity.RESULT_CODE) {
            Bundle extras = data.getExtras();
            String countryName = extras.getString("countryName");
            String countryNumber = extras.getString("countryNumber");

            // The code is stored without its plus sign, and the label adds it back. For example,
            // "+44" is stored as "44" and shown as "Name +44".
            countryNumber = countryNumber.replace("+", "");
            countryNumber.trim();

            mCountryName = countryName;
            mCountryCode = countryNumber;
            MeshAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshAppState.removeActivity(RegisterActivity.class.getSimpleName());

    }

    public void backOnClick(View view) {
        finish();
    }

    /**
     * Returns the currently selected code: the default until onActivityResult replaces it.
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * Serves the prebuilt fragments from list_fragment instead of creating new ones, so positions
     * 0 and 1 map to the phone and email fragments.
     */
    class VpAdapter extends FragmentPagerAdapter {
        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return list_fragment.get(i);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within list_title; for example, position 3 with two
            // titles gives index 1.
            return list_title.get(position % list_title.size());
        }
    }

    /**
     * Reads the private field "slidingTabIndicator" of the support TabLayout (design 28.0.0) by
     * reflection, so the name must match that library's internals. Every tab view gets equal width
     * and fixed side margins.
     */
    private void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dip values become pixels using the system display metrics, and the cast truncates. For
        // example, 20 dip at density 2.0 gives 40 px, and at density 1.5 gives 30 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip's width evenly among the tab views. Padding
            // is cleared first, so the margins alone set the gap between tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
