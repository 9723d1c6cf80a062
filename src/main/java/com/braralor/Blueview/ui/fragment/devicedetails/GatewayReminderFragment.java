/*
 * Guides the user into gateway Wi-Fi setup. onCreateView wires the buttons and registers a
 * network-state receiver, onStart turns Wi-Fi on or starts a scan, and onResume reveals the
 * default-Wi-Fi button once the phone is on, or has scanned, a network whose SSID begins with
 * SSID_CONSTANT. The confirm button opens a dialog that shows the current SSID and takes a
 * password, and the receiver refreshes that SSID label while the dialog is showing. Both setup
 * paths start ThirdContentActivity with page_type 13, an SSID, a password and meshAddress; the
 * skip path goes to FourActivity page 3 instead. The receiver registered in onCreateView is
 * removed in onDestroy.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import java.util.List;

import unnamed.MeshAppState;

/**
 * Reminder screen shown before gateway Wi-Fi setup. The user confirms a Wi-Fi network and
 * password, or picks the gateway's own network once one whose SSID starts with SSID_CONSTANT is
 * seen. The choice and meshAddress go on to ThirdContentActivity page 13.
 */
public class GatewayReminderFragment extends BaseFragment {
  private Button mConfirmStart;
  private TextView mTvNetwork;
  private Button mSkipConfig, mDefaultWiFi;
  /**
   * Built lazily on the first confirm tap and then reused, so later taps either refresh its SSID
   * label or show it again.
   */
  private AlertDialog mAlertDialog;
  /**
   * Read from the hosting activity's intent (default 1) and only passed through to whichever
   * screen comes next.
   */
  private int meshAddress;

  /**
   * Prefix that marks the gateway's own network, both for the connected SSID and for scan results.
   */
  private static final String SSID_CONSTANT = "blueview_ble";
  /**
   * Password sent as "GPassword" only on the default-Wi-Fi path, together with the gateway SSID
   * that was detected.
   */
  private static final String PASSWORD_CONSTANT = "ble81480011";
  /**
   * Starts as the bare prefix; onResume replaces it with the full SSID that was actually found
   * before the default-Wi-Fi button is shown.
   */
  private String SSID = SSID_CONSTANT;

  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {

      // Only network-state changes matter here; they keep the open dialog's SSID label current.
      if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        checkWifiNetworkStatus();
      }
    }
  };

  /**
   * A value of 1 hides the skip button; any other value, including the default 0, shows it.
   */
  int mGatewayType = 0;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_gateway_reminder, container, false);
    mConfirmStart = (Button) contentView.findViewById(R.id.confirm_conditions);
    mSkipConfig = (Button) contentView.findViewById(R.id.skip_config);
    mDefaultWiFi = (Button) contentView.findViewById(R.id.config_default_wifi);
    mGatewayType = getActivity().getIntent().getIntExtra("gateway_type", 0);
    meshAddress = getActivity().getIntent().getIntExtra("mesh_address", 1);
    // Paired with unRegisterWifiReceiver in onDestroy; both calls catch and print any exception
    // instead of failing.
    registerWifiReceiver();
    // Kept hidden until onResume sees a network whose SSID starts with SSID_CONSTANT.
    mDefaultWiFi.setVisibility(View.GONE);
    mConfirmStart.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showWiFiInfoDialog();
      }
    });
    contentView.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        getActivity().finish();
      }
    });
    if (mGatewayType == 1) {
      mSkipConfig.setVisibility(View.GONE);
    } else {
      mSkipConfig.setVisibility(View.VISIBLE);
    }
    mDefaultWiFi.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(getActivity(), ThirdContentActivity.class);
        i.putExtra("page_type", 13);
        // Carries the detected gateway SSID, or the bare prefix if none was found yet, though the
        // button is only visible after one was.
        i.putExtra("SSID", SSID);
        i.putExtra("GPassword", PASSWORD_CONSTANT);
        i.putExtra("mesh_address", meshAddress);
        startActivity(i);
      }
    });
    mSkipConfig.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The activity is finished first, but getActivity still returns it here, so the
        // FourActivity intent can still be built and started from it.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), FourActivity.class);
        intent.putExtra("page_type", 3);
        intent.putExtra("mesh_address", meshAddress);
        startActivity(intent);
      }
    });
    return contentView;
  }

  @Override public void onStart() {
    super.onStart();
    // If Wi-Fi is off it is only switched on; no scan is requested in that case.
    boolean isWifiOpen = WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()));
    if (!isWifiOpen) {
      WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
    } else {
      //wifi已经打开
      final boolean isConnectGateway = WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())).startsWith(SSID_CONSTANT);
      if (!isConnectGateway) {
        WiFiUtil.getWifiManager(getActivity()).startScan();
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The connected SSID wins; scan results are checked only when the phone is on some other
    // network.
    boolean isConnectGateway = WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())).startsWith(SSID_CONSTANT);
    if (isConnectGateway) {
      SSID = WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity()));
      mDefaultWiFi.setVisibility(View.VISIBLE);
    } else {
      // Reads whatever scan results the system holds one second later. The first result whose
      // non-empty SSID starts with the prefix is used and the loop stops there; with no match the
      // button stays hidden.
      MeshAppState.mainHandler.postDelayed(new Runnable() {
        @Override public void run() {
          // The fragment may be detached before the delayed task runs, and getActivity would then
          // be null.
          if (getActivity() == null) return;
          List<ScanResult> scanResults = WiFiUtil.getWifiManager(getActivity()).getScanResults();
          for (int j = 0; j < scanResults.size(); j++) {
            ScanResult scanResult = scanResults.get(j);
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.startsWith(SSID_CONSTANT)) {
              SSID = scanResult.SSID;
              mDefaultWiFi.setVisibility(View.VISIBLE);
              return;
            }
          }
        }
      }, 1000);
    }
  }

  private void showWiFiInfoDialog() {
    if (mAlertDialog == null) {
      mAlertDialog = new AlertDialog.Builder(getActivity()).create();
      // Shown before the custom layout is set, so the layout replaces the content AlertDialog
      // installs when it is first shown.
      mAlertDialog.show();
      final Window window = mAlertDialog.getWindow();
      if (window != null) {
        window.setContentView(R.layout.custom_show_wifi_info);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content holds no text field;
        // clearing it lets the password EditText in the custom layout raise the soft keyboard.
        mAlertDialog.getWindow().clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mTvNetwork = (TextView) window.findViewById(R.id.current_wifi);
        // With Wi-Fi off the label shows the un_connect string, and the receiver later fills in
        // the SSID once a network comes up.
        boolean isWifiOpen = WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()));
        if (!isWifiOpen) {
          //wifi已经关闭
          WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
          mTvNetwork.setText(R.string.un_connect);
        } else {
          //wifi已经打开
          mTvNetwork.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
        }
        TextView mTvSwitchWifi = (TextView) window.findViewById(R.id.switch_network);
        mTvSwitchWifi.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            useOtherWifi();
          }
        });
        final EditText mTvWifiPwd = (EditText) window.findViewById(R.id.current_wifi_password);
        Button mBtnConfirm = (Button) window.findViewById(R.id.btn_confirm);
        Button mBtnCancel = (Button) window.findViewById(R.id.btn_cancel);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Wi-Fi state is checked again at tap time, because it may have changed since the
            // dialog was opened.
            boolean isWifiOpen = WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()));
            if (isWifiOpen) {
              //wifi已经打开
              String mCurrentWifiSSID = mTvNetwork.getText().toString().trim();
              String mCurrentWifiPwd = mTvWifiPwd.getText().toString().trim();
              Intent i = new Intent(getActivity(), ThirdContentActivity.class);
              i.putExtra("page_type", 13);
              i.putExtra("SSID", mCurrentWifiSSID);
              i.putExtra("GPassword", mCurrentWifiPwd);
              i.putExtra("mesh_address", meshAddress);
              startActivity(i);
              mAlertDialog.dismiss();
            } else {
              showToast(getString(R.string.please_connect_wifi));
            }
          }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            mAlertDialog.dismiss();
          }
        });
      }
    } else if (mAlertDialog.isShowing()) {
      //判断网络状态
      boolean isWifiOpen = WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()));
      if (!isWifiOpen) {
        //wifi已经关闭
        WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
        mTvNetwork.setText(R.string.un_connect);
      } else {
        //wifi已经打开
        mTvNetwork.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
      }
    } else {

      // A dismissed dialog is shown again with its previous label and password text; the label is
      // not refreshed on this path.
      mAlertDialog.show();
    }
  }

  public void useOtherWifi() {
    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
    // Starts the system Wi-Fi settings screen only when some activity can handle the intent;
    // otherwise nothing happens.
    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      getActivity().startActivity(intent);
    } else {
      intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
        getActivity().startActivity(intent);
      }
    }
  }

  public void checkWifiNetworkStatus() {
    // Nothing is refreshed unless a network is available and the dialog exists and is showing.
    boolean isConnected = NetworkUtil.isNetworkAvailable(getActivity());
    if (isConnected) {
      if (mAlertDialog != null) {
        if (mAlertDialog.isShowing()) {
          //判断网络状态
          boolean isWifiOpen = WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()));
          if (!isWifiOpen) {
            //wifi已经关闭
            WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
            mTvNetwork.setText(R.string.un_connect);
          } else {
            //wifi已经打开
            mTvNetwork.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
          }
        }
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    unRegisterWifiReceiver();
  }

  private void registerWifiReceiver() {
    try {
      getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void unRegisterWifiReceiver() {
    try {
      if (mBroadcastReceiver != null) {
        getActivity().unregisterReceiver(mBroadcastReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
