package com.braralor.Blueview.ui.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.account.PasswordInputActivity;
import com.braralor.Blueview.ui.activity.account.RegisterActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

/**
 * RegisterActivity's phone tab: the account field and the next step belong to the activity, so
 * the tab tells what to enter in register or find-password mode, and its link opens
 * PasswordInputActivity (code and password on one page) for the typed account in the same mode.
 */
public class PhoneRegisterFragment extends BaseFragment {

    protected int mType = RegisterActivity.REGISTER;

    public void setType(int type) {
        mType = type;
    }

    protected int hintId() {
        return mType == RegisterActivity.FIND_PASSWORD ? R.string.find_pwd_phone_hint : R.string.register_phone_hint;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_tab, container, false);
        ((TextView) view.findViewById(R.id.register_tab_hint)).setText(hintId());
        view.findViewById(R.id.register_tab_password_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity activity = (RegisterActivity) getActivity();
                EditText account = activity.findViewById(R.id.register_user_account);
                Intent intent = new Intent(activity, PasswordInputActivity.class);
                intent.putExtra("Type", mType);
                intent.putExtra("userName", account.getText().toString().trim());
                intent.putExtra("countryCode", activity.getCountryCode());
                startActivity(intent);
            }
        });
        return view;
    }
}
