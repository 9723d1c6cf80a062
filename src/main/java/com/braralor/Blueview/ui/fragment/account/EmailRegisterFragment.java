package com.braralor.Blueview.ui.fragment.account;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.account.RegisterActivity;

/**
 * RegisterActivity's email tab: the phone tab with the email hints.
 */
public class EmailRegisterFragment extends PhoneRegisterFragment {

    @Override
    protected int hintId() {
        return mType == RegisterActivity.FIND_PASSWORD ? R.string.find_pwd_email_hint : R.string.register_email_hint;
    }
}
