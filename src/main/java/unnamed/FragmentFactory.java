/*
 * Turns a page_type number into a new fragment, using one switch for each host activity. The same
 * number can mean different pages: 17 is the gateway reminder in createFragment but the colour
 * preset editor in createContentFragment. Each call builds a fresh fragment, and only the factory
 * itself is a single shared instance.
 */
package unnamed;

import com.braralor.Blueview.ui.experience.ExDeviceListFragment;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.ColorPresetEditFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.GatewayReminderFragment;
import com.braralor.Blueview.ui.fragment.devicemanage.GroupEditFragment;
import com.braralor.Blueview.ui.fragment.setting.AccountInfoFragment;
import com.braralor.Blueview.ui.fragment.setting.GatewayWifiFragment;
import com.braralor.Blueview.ui.fragment.setting.ManageNetworkFragment;
import com.braralor.Blueview.ui.fragment.setting.MoreInfoFragment;
import com.braralor.Blueview.ui.fragment.setting.NetModeFragment;
import com.braralor.Blueview.ui.fragment.setting.SetLanguageFragment;
import com.braralor.Blueview.ui.fragment.setting.SettingFragment;
import com.braralor.Blueview.ui.fragment.setting.VoiceFragment;
import com.braralor.Blueview.ui.fragment.setting.WifiOTAFragment;

/**
 * Builds a new page for the page_type extra of SecondActivity (createFragment) and of
 * ThirdContentActivity (createContentFragment). Never returns null: an unknown type gives an
 * empty page.
 */
public class FragmentFactory {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final FragmentFactory INSTANCE = new FragmentFactory();

    public static FragmentFactory getInstance() {
        return INSTANCE;
    }

    public BaseFragment createFragment(int pageType) {
        // Only 0, 2, 3 and 17 have pages here. Any other number, including ones
        // createContentFragment handles such as 7, gives a blank BaseFragment.
        switch (pageType) {
            case 0:
                return new SettingFragment();
            case 2:
                return new GroupEditFragment();
            case 3:
                return new ExDeviceListFragment();
            case 17:
                return new GatewayReminderFragment();
            default:
                return new BaseFragment();
        }
    }

    public BaseFragment createContentFragment(int pageType) {
        switch (pageType) {
            case 7:
                return new ManageNetworkFragment();
            case 8:
                return new AccountInfoFragment();
            case 9:
                return new SetLanguageFragment();
            case 10:
                return new VoiceFragment();
            case 11:
                return new MoreInfoFragment();
            case 12:
                return new WifiOTAFragment();
            case 13:
                return new GatewayWifiFragment();
            // 16, 17 and 18 build the same fragment with no arguments, so these three types give
            // identical pages from this method alone.
            case 16:
            case 17:
            case 18:
                return new ColorPresetEditFragment();
            case 19:
                return new NetModeFragment();
            // An unknown type gives a blank page instead of null, so callers can add the result
            // without checking it.
            default:
                return new BaseFragment();
        }
    }
}
