/*
 * Reads the installed package's versionName and shows it through the R.string.version format,
 * falling back to R.string.no_get when the package manager does not find the package. The back row
 * closes the hosting activity.
 */
package com.braralor.Blueview.ui.fragment.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;

/**
 * The settings' "about" page: the app's name and version.
 */
public class MoreInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_info, container, false);
        TextView version = view.findViewById(R.id.tv_app_version);
        try {
            String name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            version.setText(getString(R.string.version, name));
        } catch (PackageManager.NameNotFoundException e) {
            version.setText(R.string.no_get);
        }
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
