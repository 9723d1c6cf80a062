/*
 * Shows the control screen for one light, a group or all devices, chosen by the mesh_address and
 * page_type intent extras. With page type 1 it builds a header with the name and a bottom bar of
 * color, temperature and interaction tabs. It reads a device type from MeshAppState and uses bits
 * 8 to 15 of that type to decide which tabs show and which control fragment opens first. Any other
 * page type hands the whole content area to a fragment from FragmentFactory and hides the header
 * and tabs. Tab taps go through chooseColorBtn, chooseTemperature or the interaction listener,
 * which swap the hosted fragment via setFragment and restyle the tab icons and labels, sharing
 * mCurrentMode and mCurrFragment so a repeated tap does nothing and a tab can reuse the fragment
 * already shown.
 */
package com.braralor.Blueview.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.fragment.ColorChangeBaseFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.DeviceCtrlFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.DeviceFourCtrlFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.MoreFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.SingleCoolCtrlFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.ThreeRgbFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.WarmCoolCtrlFragment;

import unnamed.DeviceInfo2;
import unnamed.FragmentFactory;
import unnamed.GroupBean;
import unnamed.MeshAppState;
import unnamed.StatusBarUtil;

public class SecondActivity extends BaseActivity {

    boolean mIsShowColor = false;
    /**
     * Read from page_type, default 0; only 1 builds the tabbed control layout, and only that path
     * calls findView, so other page types leave the header view fields other than mHeaderView and
     * mBottomTab null.
     */
    int mPageType;

    /**
     * From mesh_address, default 1. Below 0x8000 it is a key into MeshAppState.deviceBeans, 0xffff
     * selects the all_device title, other values from 0x8000 up are keys into groupBeans, and a
     * negative value gets no title.
     */
    private int deviceAddress;
    private RelativeLayout mBackView;
    //底部的按钮
    private View mControlColorView, mControlTemperatureView, mControlInteractionView;
    private TextView mTvControlTemperature, mTvControlColor,
            mTvControlInteraction;
    private ImageView mIvControlColor, mIvControlTemperature,
            mIvControlInteraction;
    private View mHeaderView, mBottomTab;

    /**
     * The fragment setFragment last placed in activity_content; the choose methods test its class
     * to decide between switching its mode and replacing it, and the tab stylers call
     * changeColorMode on it, so it must be set before those run.
     */
    private ColorChangeBaseFragment mCurrFragment;
    /**
     * Starting at -1 matches no tab, so the first chooseColorBtn or chooseTemperature call made by
     * adjustTabsByChannel is not cut short by its early return.
     */
    private int mCurrentMode = -1; //0颜色，1色温，2互动

    private TextView mTitleName;
    private ImageView mIvEditor;

    /**
     * Set by initTitleAndType to the device's deviceType, or 0xA0FF for negative, group and
     * all-device addresses; 0xA0FF >> 8 gives 0xA0 = 160, which shows color plus temperature tabs
     * backed by DeviceCtrlFragment.
     */
    private int mDevType;
    /**
     * mDevType shifted right by 8, stored by adjustTabsByChannel; most switches mask it with 0xff,
     * while temperatureBtnSelected compares it unmasked.
     */
    private int mDevChannel = 0;
    /**
     * From is_virtual, default false; hides the edit icon and is passed to MoreFragment.setMode.
     */
    private boolean isVirtual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_title_start_color));
        // With no selected index in MeshAppState, restarts from LauncherActivity and kills this
        // process; the launch goes through the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (MeshAppState.getInstance().getSelectedIndex() == -1) {
            Intent launcherIntent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(launcherIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Registers this activity under its simple class name; onDestroy removes the same key.
        MeshAppState.putActivity(this, SecondActivity.class.getSimpleName());
        isVirtual = getIntent().getBooleanExtra("is_virtual", false);
        deviceAddress = getIntent().getIntExtra("mesh_address", 1);
        mPageType = getIntent().getIntExtra("page_type", 0);


        // Header and tab bar are looked up here as well as in findView because the non-tabbed
        // branch below hides them without calling findView.
        mBottomTab = this.findViewById(R.id.bottom_tab);
        mHeaderView = this.findViewById(R.id.header_title);
        mIvEditor = (ImageView) this.findViewById(R.id.iv_device_info_change);

        if (mPageType == 1) {
            onLightColorMode();
        } else {
            mHeaderView.setVisibility(View.GONE);
            mBottomTab.setVisibility(View.GONE);
            showPage();
        }

        // Runs after the page setup, so it has the final say on the edit icon: hidden for virtual
        // views and for addresses from 0x8000 up, shown for everything below, overriding what
        // initTitleAndType set.
        if (isVirtual) {
            mIvEditor.setVisibility(View.GONE);
        } else {
            if (deviceAddress < 0x8000) {
                mIvEditor.setVisibility(View.VISIBLE);
            } else {
                mIvEditor.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Order matters here. findView must fill mTitleName before initTitleAndType writes the title,
     * and initTitleAndType must set mDevType before adjustTabsByChannel reads it to pick the tabs
     * and the first fragment.
     */
    private void onLightColorMode() {
        findView();
        initTitleAndType();
        mHeaderView.setVisibility(View.VISIBLE);
        mBottomTab.setVisibility(View.VISIBLE);
        initListener();
        adjustTabsByChannel();
    }

    /**
     * Example: address 5 takes name and type from deviceBeans.get(5); 0x8003 takes the name from
     * groupBeans.get(0x8003); 0xffff uses the all_device string. The map entry must exist, since
     * its result is dereferenced directly.
     */
    private void initTitleAndType() {
        if (deviceAddress < 0) {
            mDevType = 0xA0FF;
        } else if (deviceAddress < 0x8000) {
            mIvEditor.setVisibility(View.VISIBLE);
            DeviceInfo2 dev = MeshAppState.getInstance().deviceBeans.get(deviceAddress);
            mTitleName.setText(dev.name);
            mDevType = dev.deviceType;
        } else {
            if (deviceAddress == 0xffff) {
                mTitleName.setText(getString(R.string.all_device));
            } else {
                GroupBean groupBean = MeshAppState.groupBeans.get(deviceAddress);
                mTitleName.setText(groupBean.groupName);
            }
            mIvEditor.setVisibility(View.GONE);
            mDevType = 0xA0FF;
        }
    }

    /**
     * 根据不同的pageType选择要显示的界面
     */
    private void showPage() {
        // Used only when page_type is not 1; the factory maps the page type to a fragment that
        // fills activity_content with header and tabs already hidden.
        BaseFragment fragment = FragmentFactory.getInstance().createFragment(mPageType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_content, fragment).commit();
    }

    /**
     * Fills every header and tab view field; initTitleAndType, initListener and
     * adjustTabsByChannel all dereference them, so this runs first.
     */
    private void findView() {
        mBottomTab = this.findViewById(R.id.bottom_tab);
        mHeaderView = this.findViewById(R.id.header_title);
        mBackView = (RelativeLayout) this.findViewById(R.id.ll_back_view);
        mTitleName = (TextView) this.findViewById(R.id.tv_tab_dev_name);

        mControlColorView = this.findViewById(R.id.layout_control_color);
        mControlTemperatureView = this.findViewById(R.id.layout_control_temperature);
        mControlInteractionView = this.findViewById(R.id.layout_control_interaction);
        mIvControlTemperature = (ImageView) this.findViewById(R.id.control_temperature_img);
        mTvControlTemperature = (TextView) this.findViewById(R.id.control_temperature_txt);
        mTvControlInteraction = (TextView) this.findViewById(R.id.control_interaction_txt);
        mIvControlInteraction = (ImageView) this.findViewById(R.id.control_interaction_img);
        mIvControlColor = (ImageView) this.findViewById(R.id.control_color_img);
        mTvControlColor = (TextView) this.findViewById(R.id.control_color_txt);
    }

    /**
     * 根据channel值调整数据如图标的变化，控制区域的显示等
     */
    private void adjustTabsByChannel() {
        // Example: a type 0xA3nn gives channel 0xA3 = 163, which hides the temperature tab and
        // opens ThreeRgbFragment via chooseColorBtn; 0xA4nn gives 164, which hides the color tab
        // and opens WarmCoolCtrlFragment via chooseTemperature.
        int channel = mDevType >> 8;
        mDevChannel = channel;
        int type = channel & 0xff;
        // 160 to 163 open on the color tab and 164 to 166 hide the color tab and open on
        // temperature; 161 and 165 relabel the temperature tab as warm, 162 and 166 as cold, and
        // unknown types fall back to the color tab with DeviceCtrlFragment.
        switch (type) {
            case 160:
                chooseColorBtn();
                break;
            case 161:
                mTvControlTemperature.setText(getString(R.string.warm));
                mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_normal);
                chooseColorBtn();
                break;
            case 162:
                mTvControlTemperature.setText(getString(R.string.cold));
                mIvControlTemperature.setImageResource(R.drawable.icon_control_cold_normal);
                chooseColorBtn();
                break;
            case 163:
                mControlTemperatureView.setVisibility(View.GONE);
                chooseColorBtn();
                break;
            case 164:
                mControlColorView.setVisibility(View.GONE);
                chooseTemperature();
                break;
            case 165:
                mTvControlTemperature.setText(getString(R.string.warm));
                mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_normal);
                mControlColorView.setVisibility(View.GONE);
                chooseTemperature();
                break;
            case 166:
                mTvControlTemperature.setText(getString(R.string.cold));
                mIvControlTemperature.setImageResource(R.drawable.icon_control_cold_normal);
                mControlColorView.setVisibility(View.GONE);
                chooseTemperature();
                break;
            default:
                chooseColorBtn();
                break;
        }

    }

    /**
     * The tab handlers set here share mCurrentMode and mCurrFragment with chooseColorBtn and
     * chooseTemperature.
     */
    private void initListener() {
        mIvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FourActivity with page type 2 for this address; onResume rereads the name
                // when this screen returns.
                Intent editIntent = new Intent(SecondActivity.this, FourActivity.class);
                editIntent.putExtra("mesh_address", deviceAddress);
                editIntent.putExtra("page_type", 2);
                startActivity(editIntent);
            }
        });
        //返回按钮
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //颜色控制
        mControlColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColorBtn();
            }
        });
        //色温控制
        mControlTemperatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTemperature();
            }
        });
        //互动按钮
        mControlInteractionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the active interaction tab does nothing.
                if (mCurrentMode == 2) {
                    return;
                }
                mCurrentMode = 2;
                mIvControlInteraction.setImageResource(R.drawable.icon_control_interaction_selected);
                mTvControlInteraction.setTextColor(Color.WHITE);
                mTvControlTemperature.setTextColor(0x75ffffff);
                // Resets the temperature icon to its unselected form: cold for 162 and 166, the
                // normal temperature icon for everything else, matching the labels
                // adjustTabsByChannel chose.
                switch (mDevChannel & 0xff) {
                    case 160:
                    case 161:
                    case 164:
                    case 165:
                        mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_normal);
                        break;
                    case 162:
                    case 166:
                        mIvControlTemperature.setImageResource(R.drawable.icon_control_cold_normal);
                        break;
                    default:
                        mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_normal);
                        break;
                }
                mIvControlColor.setImageResource(R.drawable.icon_control_color_normal);
                mTvControlColor.setTextColor(0x75ffffff);
                // Becomes mCurrFragment, so the next color or temperature tap tests this
                // instance's class before deciding whether to reuse it.
                MoreFragment fragment = new MoreFragment();
                fragment.setMode(isVirtual);
                setFragment(fragment);
            }
        });
    }

    /**
     * 160, 161, 162 and unknown channels reuse a shown DeviceCtrlFragment by switching it to
     * temperature mode, or place a new one; 164 always places a fresh WarmCoolCtrlFragment, and
     * 165 and 166 a fresh SingleCoolCtrlFragment.
     */
    private void chooseTemperature() {
        // Repeat taps on the active tab return here without touching the fragment.
        if (mCurrentMode == 1) {
            return;
        }
        mCurrentMode = 1;

        switch (mDevChannel & 0xff) {
            case 160:
                if (mCurrFragment != null && mCurrFragment instanceof DeviceCtrlFragment) {
                    mCurrFragment.changeColorMode(false);
                } else {
                    DeviceCtrlFragment deviceCtrlFragment = new DeviceCtrlFragment();
                    setFragment(deviceCtrlFragment);
                    // Reaches the new instance because setFragment assigns mCurrFragment before
                    // the transaction is committed.
                    mCurrFragment.changeColorMode(false);
                }
                break;
            case 161:
            case 162:
                if (mCurrFragment != null && mCurrFragment instanceof DeviceCtrlFragment) {
                    mCurrFragment.changeColorMode(false);
                } else {
                    DeviceCtrlFragment deviceCtrlFragment = new DeviceCtrlFragment();
                    setFragment(deviceCtrlFragment);
                    mCurrFragment.changeColorMode(false);
                }
                break;
            case 164:
                WarmCoolCtrlFragment warmCoolCtrlFragment = new WarmCoolCtrlFragment();
                setFragment(warmCoolCtrlFragment);
                break;
            case 165:
            case 166:
                SingleCoolCtrlFragment singleCoolCtrlFragment = new SingleCoolCtrlFragment();
                setFragment(singleCoolCtrlFragment);
                mCurrFragment.changeColorMode(false);
                break;
            default:
                if (mCurrFragment != null && mCurrFragment instanceof DeviceCtrlFragment) {
                    mCurrFragment.changeColorMode(false);
                } else {
                    DeviceCtrlFragment deviceCtrlFragment = new DeviceCtrlFragment();
                    setFragment(deviceCtrlFragment);
                    mCurrFragment.changeColorMode(false);
                }
                break;
        }
        // temperatureBtnSelected also calls changeColorMode(false) on the current fragment for
        // every channel value except 162 and 166.
        temperatureBtnSelected();
    }

    /**
     * Mirror of chooseTemperature for the color tab: 161 and 162 use DeviceFourCtrlFragment, 163
     * ThreeRgbFragment, 160 and all other values DeviceCtrlFragment; a shown fragment of the
     * matching class is switched to color mode, otherwise a new one replaces it.
     */
    private void chooseColorBtn() {
        if (mCurrentMode == 0) {
            return;
        }
        mCurrentMode = 0;

        switch (mDevChannel & 0xff) {
            case 160:
                if (mCurrFragment != null && mCurrFragment instanceof DeviceCtrlFragment) {
                    mCurrFragment.changeColorMode(true);
                } else {
                    DeviceCtrlFragment deviceCtrlFragment = new DeviceCtrlFragment();
                    setFragment(deviceCtrlFragment);
                }
                break;
            case 161:
            case 162:
                if (mCurrFragment != null && mCurrFragment instanceof DeviceFourCtrlFragment) {
                    mCurrFragment.changeColorMode(true);
                } else {
                    DeviceFourCtrlFragment fourCtrlFragment = new DeviceFourCtrlFragment();
                    setFragment(fourCtrlFragment);
                }
                break;
            case 163:
                if (mCurrFragment != null && mCurrFragment instanceof ThreeRgbFragment) {
                    mCurrFragment.changeColorMode(true);
                } else {
                    ThreeRgbFragment threeRgbFragment = new ThreeRgbFragment();
                    setFragment(threeRgbFragment);
                }
                break;
            default:
                if (mCurrFragment != null && mCurrFragment instanceof DeviceCtrlFragment) {
                    mCurrFragment.changeColorMode(true);
                } else {
                    DeviceCtrlFragment deviceCtrlFragment = new DeviceCtrlFragment();
                    setFragment(deviceCtrlFragment);
                }
        }
        // colorBtnSelected calls changeColorMode(true) once more on whichever fragment is current,
        // new or reused.
        colorBtnSelected();
    }

    /**
     * Assigns mCurrFragment before the replace so callers can call changeColorMode on it right
     * away; commit only queues the transaction, which the fragment manager runs later.
     */
    private void setFragment(ColorChangeBaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mCurrFragment = fragment;
        transaction.replace(R.id.activity_content, mCurrFragment).commit();
    }

    /**
     * Greys the color and interaction tabs (0x75ffffff is white at alpha 0x75, about 46 percent
     * opacity) and whitens the temperature label.
     */
    private void temperatureBtnSelected() {
        mIvControlColor.setImageResource(R.drawable.icon_control_color_normal);
        mTvControlColor.setTextColor(0x75ffffff);

        mTvControlTemperature.setTextColor(Color.WHITE);
        // Compares the unmasked mDevChannel: 162 and 166 keep the cold icon, and only the default
        // branch shows the selected temperature icon and sets the fragment to temperature mode.
        switch (mDevChannel) {
            case 162:
            case 166:
                mIvControlTemperature.setImageResource(R.drawable.icon_control_cold_normal);
                break;
            default:
                mCurrFragment.changeColorMode(false);
                mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_selected);
                break;
        }
        mIvControlInteraction.setImageResource(R.drawable.icon_control_interaction_normal);
        mTvControlInteraction.setTextColor(0x75ffffff);
    }

    /**
     * Highlights the color tab, puts the current fragment in color mode and resets the temperature
     * icon: cold for 162, the normal temperature icon for every other channel.
     */
    private void colorBtnSelected() {
        mIvControlColor.setImageResource(R.drawable.icon_control_color_selected);
        mTvControlColor.setTextColor(Color.WHITE);
        switch (mDevChannel & 0xff) {
            case 160:
            case 161:
            case 163:
                mCurrFragment.changeColorMode(true);
                mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_normal);
                break;
            case 162:
                mCurrFragment.changeColorMode(true);
                mIvControlTemperature.setImageResource(R.drawable.icon_control_cold_normal);
                break;
            default:
                mCurrFragment.changeColorMode(true);
                mIvControlTemperature.setImageResource(R.drawable.icon_control_temperature_normal);
                break;
        }
        mTvControlTemperature.setTextColor(0x75ffffff);
        mIvControlInteraction.setImageResource(R.drawable.icon_control_interaction_normal);
        mTvControlInteraction.setTextColor(0x75ffffff);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device page (edit icon) may have renamed the light meanwhile.
        if (mPageType == 1 && deviceAddress > 0 && deviceAddress < 0x8000 && MeshAppState.deviceBeans.get(deviceAddress) != null) {
            // deviceAddress > 0 and the null check skip group, all-device and unknown addresses,
            // and mPageType == 1 ensures findView filled mTitleName.
            mTitleName.setText(MeshAppState.deviceBeans.get(deviceAddress).name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registry entry added in onCreate under the same key.
        MeshAppState.removeActivity(SecondActivity.class.getSimpleName());
    }
}
