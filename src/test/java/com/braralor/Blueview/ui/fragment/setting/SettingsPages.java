package com.braralor.Blueview.ui.fragment.setting;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;

/** The way from the app's start to the settings and their pages. */
final class SettingsPages {
    private SettingsPages() {
    }

    /** The settings gear on the home screen. */
    static SecondActivity openSettings(MainActivity main) {
        main.findViewById(R.id.enter_setting).performClick();
        return AppFixture.follow(main, SecondActivity.class);
    }

    /** The home screen's gear, then the settings row rowId. */
    static ThirdContentActivity open(MainActivity main, int rowId) {
        return openRow(openSettings(main), rowId);
    }

    /** The settings row rowId on a settings page already open. */
    static ThirdContentActivity openRow(SecondActivity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        return AppFixture.follow(settings, ThirdContentActivity.class);
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
