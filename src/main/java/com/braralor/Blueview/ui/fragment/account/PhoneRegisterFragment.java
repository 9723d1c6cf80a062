package com.braralor.Blueview.ui.fragment.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.account.RegisterActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

/**
 * RegisterActivity's phone tab: the account field and the next step belong to the activity, so
 * the tab only tells what to enter in register or find-password mode.
 */
public class PhoneRegisterFragment extends BaseFragment {

    private int mType = RegisterActivity.REGISTER;

    public void setType(int type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TextView hint = (TextView) inflater.inflate(R.layout.fragment_register_tab, container, false);
        hint.setText(mType == RegisterActivity.FIND_PASSWORD ? R.string.find_pwd_phone_hint : R.string.register_phone_hint);
        return hint;
    }
}
