/*
 * Runs the home screen: it shows the device list in a one-page ViewPager and keeps the Telink
 * light service and the Tuya blue mesh connected to the current mesh. Telink events arrive through
 * the application's event dispatcher in performed, which updates the shared device map
 * MeshAppState.deviceBeans and tells DeviceListFragment what to redraw. Bluetooth broadcasts
 * reconnect when the adapter turns on and retry network setup when it turns off. onResume first
 * switches the Tuya mesh if the current mesh changed elsewhere, then after one second either
 * connects or refreshes device status. The current mesh, blueMesh, busy and mainHandler all live
 * in MeshAppState, which other screens share.
 */
package com.braralor.Blueview.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.braralor.Blueview.R;
import com.braralor.Blueview.application.SmartMeshApplication;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.service.TelinkLightService;
import com.braralor.Blueview.ui.adapter.HomePagerAdapter;
import com.braralor.Blueview.ui.adapter.NetworkAdapter;
import com.braralor.Blueview.ui.fragment.BaseFragment;
import com.braralor.Blueview.ui.fragment.mainpages.DeviceListFragment;
import com.braralor.Blueview.ui.interfaces.RefreshDataInterface;
import com.braralor.Blueview.ui.interfaces.ShowRefreshDataListener;

import java.util.LinkedList;
import java.util.List;

import unnamed.AccountInfoStore;
import unnamed.BlueMeshManager;
import unnamed.ConnectParams;
import unnamed.ConnectParamsBuilder;
import unnamed.DayNightCommands;
import unnamed.DelayedTaskScheduler;
import unnamed.DeviceInfo2;
import unnamed.DeviceInfoFactory;
import unnamed.DeviceStateBean;
import unnamed.DeviceStatusEvent;
import unnamed.DeviceStore;
import unnamed.LightEvent;
import unnamed.MeshAppState;
import unnamed.MeshErrorEvent;
import unnamed.NotifyParams;
import unnamed.OnlineStatusList;
import unnamed.SessionManager;
import unnamed.ServiceEvent;
import unnamed.StatusBarUtil;

/**
 * Implementing EventListener lets the application's dispatcher call performed for each subscribed
 * event type; the other two interfaces give refresh callbacks that forward to the device list
 * fragment.
 */
public class MainActivity extends BaseActivity implements EventListener<String>, RefreshDataInterface, ShowRefreshDataListener {

    private final static String TAG = "MainActivity";
    private HomePagerAdapter mAdapter;
    private ViewPager mFragViewPage;
    private List<BaseFragment> mFragmentList;
    private DeviceListFragment mDeviceListFragment;
    SmartMeshApplication mMeshLampApplication;
    private ImageView mSetting;
    private RelativeLayout mRlTopTitle;
    private TextView mTvRefreshData;
    private ProgressBar mProgressBar;
    /**
     * Mesh tapped in the network dialog; confirm refuses to proceed while it is null, and
     * loginNewNetwork clears it after switching.
     */
    private Mesh mSelectMesh;

    /**
     * Mesh this screen last showed; switchNetworkIfChanged compares its netId with the current
     * mesh to notice a switch made on another screen.
     */
    private Mesh mMesh;

    /**
     * One receiver is registered with two filters (Bluetooth state, and Wi-Fi/connectivity), but
     * it only acts on Bluetooth adapter state changes.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // The default of 0 matches neither case below, so an intent without the extra
                // changes nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON: //蓝牙已经打开
                        showToast(getString(R.string.ble_open));
                        autoConnect();
                        break;


                    case BluetoothAdapter.STATE_OFF: //蓝牙已经关闭

                        showToast(getString(R.string.ble_close));
                        mProgressBar.setVisibility(View.GONE);
                        // Two seconds after Bluetooth turns off, network setup is retried;
                        // initNetData returns early if the light service is still logged in or no
                        // blue mesh exists.
                        DelayedTaskScheduler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initNetData();

                            }
                        }, 2000);
                        break;
                }
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A selected index of -1 restarts the app through LauncherActivity in a new task and kills
        // this process; LauncherActivity sets the index to 2 when it is created.
        if (MeshAppState.getInstance().getSelectedIndex() == -1) {
            Intent mainIntent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(mainIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        MeshAppState.currentActivity = MainActivity.this;
        setContentView(R.layout.activity_main);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor((R.color.main_title_start_color)));
        mFragmentList = new LinkedList<>();
        mTvRefreshData = findViewById(R.id.refresh_data_reminder);
        mFragViewPage = findViewById(R.id.main_viewpager);
        mSetting = findViewById(R.id.enter_setting);
        mRlTopTitle= (RelativeLayout) findViewById(R.id.rl_main_top_title);

        mProgressBar=findViewById(R.id.pb_login);

        // Creates mDeviceListFragment, which the title-bar click, the listener hookup below and
        // onStart's refreshGroup all use, so it must run before them.
        setCurrPage();
        mMeshLampApplication = (SmartMeshApplication) getApplication();
        // Same guard as in LauncherActivity: the application's doInit runs only when no light
        // service instance exists.
        if(TelinkLightService.Instance()==null) {
            mMeshLampApplication.doInit();
        }
        BlueMeshManager.getInstance().register(this);
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings only when no SecondActivity is recorded under its simple name in
                // activityStack, so repeated taps do not stack copies.
                if (MeshAppState.activityStack.get(SecondActivity.class.getSimpleName()) == null) {
                    Intent intent = new Intent(MainActivity.this, SecondActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }

            }
        });

        findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the special network, adding a device first asks which network to use;
                // elsewhere FourActivity opens directly with page_type 4.
                if ( MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                    popNetChooseDialog();
                } else {


                    Intent intent = new Intent(MainActivity.this, FourActivity.class);
                    intent.putExtra("page_type", 4);
                    startActivity(intent);
                }
            }
        });



        registerReceiver();
        registerWifiReceiver();
        // Snapshot of the current mesh, later compared in switchNetworkIfChanged.
        mMesh=MeshAppState.getInstance().getCurrentMesh();
        // Records this activity under its simple name; onDestroy removes the same key.
        MeshAppState.putActivity(this,MainActivity.class.getSimpleName());
        BlueMeshManager.getInstance().connect();
        // blueMesh is null on the special network and the local network, so the mesh device
        // listener is only attached when a Tuya mesh exists.
        if (MeshAppState.blueMesh != null) {
            MeshAppState.blueMesh.registerMeshDevListener(BlueMeshManager.getInstance());
        }
        mRlTopTitle .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.scrollToTop();
            }
        });



        if (mDeviceListFragment != null) {
            mDeviceListFragment.setShowRefreshDataListener(this);
        }

        // On the special network, the state is requested from the first device of type 41215 in
        // the device map, if any.
        if ( MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {

            int meshAddress = fullFunctionDeviceAddress();
            if (meshAddress != -1) {
                DayNightCommands.requestDeviceState(meshAddress);
            }
        }

    }



    /**
     * Builds the network chooser: tapping a NetworkAdapter row only remembers the mesh, and
     * confirm then logs in to it through loginMesh and closes the dialog.
     */
    private void popNetChooseDialog() {

        final AlertDialog netChooseDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();

        // The custom layout is set on the window after show(), replacing the default alert
        // content, and the buttons are looked up in that layout.
        netChooseDialog.show();
        Window window = netChooseDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_network);
            // Clearing these two flags lets the dialog take focus and the soft keyboard, which the
            // next line asks to show.
            netChooseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            netChooseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            RecyclerView networkListView = (RecyclerView) window.findViewById(R.id.rl_network);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            networkListView.setLayoutManager(layoutManager);
            NetworkAdapter networkAdapter = new NetworkAdapter(this);
            networkListView.setAdapter(networkAdapter);
            networkAdapter.setOnItemClickListener(new NetworkAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Mesh mesh) {
                    MainActivity.this.mSelectMesh = mesh;
                }
            });

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.this.mSelectMesh == null) {
                        showToast(getString(R.string.please_choose_network));
                        return;
                    }
                    loginMesh(MainActivity.this.mSelectMesh);
                    netChooseDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    netChooseDialog.dismiss();
                }
            });
        }

    }

    /**
     * Switches to the chosen mesh: it sets and initialises it as current and stores its id as the
     * last used one. It builds a Tuya blue mesh unless the id is "local_net_id", and drops any
     * Telink login. The new Telink login then runs one second later through the shared mainHandler
     * that LauncherActivity created.
     */
    private void loginMesh(final Mesh mesh) {
        MeshAppState.getInstance().setCurrentMesh(mesh);
        MeshAppState.getInstance().initCurrentMesh();
        AccountInfoStore.setLastMeshId(mesh.netId);
        if (!mesh.netId.equals("local_net_id")) {
            MeshAppState.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
            BlueMeshManager.getInstance().connect();
            BlueMeshManager.getInstance().refresh();
        } else {

            MeshAppState.blueMesh = null;
        }

        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }

        // The one-second delay separates the disconnect above from the new connection attempt in
        // loginNewNetwork.
        MeshAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginNewNetwork(mesh);
            }
        },1000);


    }

    /**
     * Connects the Telink service using the mesh's localName and password, a 7-second timeout and
     * automatic notifications, then opens FourActivity with page_type 4 and clears the dialog
     * selection.
     */
    private void loginNewNetwork(Mesh mesh) {
        ConnectParams connectParams = ConnectParamsBuilder.newConnectParams();
        connectParams.setMeshName(mesh.localName);
        connectParams.setPassword(mesh.password);
        connectParams.setTimeoutSeconds(7);
        connectParams.setAutoEnableNotification(true);

        TelinkLightService.Instance().autoConnect(connectParams);



        dismiss();

        Intent intent = new Intent(this, FourActivity.class);
        intent.putExtra("page_type", 4);
        startActivity(intent);
        mSelectMesh= null;
    }
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, intentFilter);

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        intentFilter.setPriority(999);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-initialises the application only when the light service is not logged in and no
        // current mesh is set.
        if (!TelinkLightService.Instance().isLogin() && MeshAppState.getInstance().getCurrentMesh() == null) {
            mMeshLampApplication.doInit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        addListener();
        // The static flag limits the enable-Bluetooth request to once per process, and it is set
        // only when a request is actually made, so a start with Bluetooth already on checks again
        // next time.
        if (!MeshAppState.initialized) {
            BluetoothAdapter mBluetoothAdapter = LeBluetooth.getInstance().getAdapter(MainActivity.this);
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                MeshAppState.initialized = true;
            }
        }
        // The group list is refreshed on every start, including returns from other screens.
        mDeviceListFragment.refreshGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before initNetData so that blueMesh already belongs to the current mesh when the
        // network is refreshed.
        switchNetworkIfChanged();
        // Clears busy so that status changes handled in onDeviceStatusChanged update the progress
        // bar again.
        MeshAppState.busy = false;
        initNetData();
        if (AccountInfoStore.isRefreshNeeded()) {
            mTvRefreshData.setVisibility(View.VISIBLE);
        } else {
            mTvRefreshData.setVisibility(View.GONE);
        }
        // One second after resuming, a light service that is not logged in (and not in mode 8)
        // gets a full autoConnect; otherwise only the status notifications are refreshed.
        DelayedTaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((!TelinkLightService.Instance().isLogin()) && TelinkLightService.Instance().getMode() != 8) {
                    autoConnect();
                } else {
                    refreshNotify();

                }
            }
        }, 1000);


    }

    /**
     * Builds the pager with a single page, the device list fragment, and shows it without
     * animation.
     */
    private void setCurrPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);

        mAdapter = new HomePagerAdapter(fragmentManager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false);
    }

    /**
     * Subscribes this activity to each Telink event type it handles in performed; onDestroy
     * removes it from the dispatcher.
     */
    private void addListener() {
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);


        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);

    }

    @Override
    public void performed(Event<String> event) {
        // Dispatch is by event type string, and each branch casts the event to the subclass that
        // type carries.
        switch (event.getType()) {
            //处理状态通知的事件
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceStatusEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline();
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((MeshErrorEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                // Device type events are handled only while the current mesh is the special
                // network.
                if (MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                    onDeviceType((LightEvent) event);
                }
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                onDeviceFirmware((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":

                break;


            default:
                break;
        }

    }


    private void onDeviceFirmware(LightEvent event) {
        NotificationInfo notificationInfo = event.getNotificationInfo();
        int meshId = notificationInfo.src;
        byte[] value = notificationInfo.params;
    }

    /**
     * Re-attaches the Tuya mesh listener (unregistering first so it is attached once) and returns
     * if there is no mesh. Unless the service is in mode 8 it connects with the current mesh's
     * localName and password, a 7-second timeout and notifications on; status refresh is started
     * in every case that gets past the mesh check.
     */
    public void autoConnect() {
        if (TelinkLightService.Instance() != null) {
            if (MeshAppState.blueMesh != null) {
                MeshAppState.blueMesh.unRegisterMeshDevListener();
                MeshAppState.blueMesh.registerMeshDevListener(BlueMeshManager.getInstance());
            }
            if (MeshAppState.getInstance().hasNoMesh()) {
                return;
            }

            if (TelinkLightService.Instance().getMode() != 8) {
                ConnectParams connectParams = ConnectParamsBuilder.newConnectParams();
                connectParams.setMeshName(MeshAppState.getInstance().getCurrentMesh().localName);
                connectParams.setPassword(MeshAppState.getInstance().getCurrentMesh().password);
                connectParams.setTimeoutSeconds(7);
                connectParams.setAutoEnableNotification(true);

                TelinkLightService.Instance().autoConnect(connectParams);
            }
            refreshNotify();

        }
    }

    /**
     * Asks the light service to refresh device status notifications twice, with an interval
     * setting of 2000 between the two.
     */
    public void refreshNotify() {
        Log.i("neu_data","自动刷新模式");
        NotifyParams params = ConnectParamsBuilder.newNotifyParams();
        params.setRefreshCount(2);
        params.setRefreshInterval(2000);
        TelinkLightService.Instance().autoRefreshNotify(params);
    }


    /**
     * Status 0 shows the progress bar, status 3 refreshes all devices and hides the bar, and
     * status 4 marks every device offline. All three are skipped while MeshAppState.busy is set,
     * and other status values are ignored.
     */
    private void onDeviceStatusChanged(DeviceStatusEvent event) {
        DeviceInfo deviceInfo = event.getDeviceInfo();

        switch (deviceInfo.status) {
            case 0:
                if (MeshAppState.busy) {
                    break;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                break;

            case 3:
                if (MeshAppState.busy) {
                    break;
                }
                DayNightCommands.refreshAll();
                mProgressBar.setVisibility(View.INVISIBLE);
                break;

            case 4:

                if (MeshAppState.busy) {
                    break;
                }
                onMeshOffline();

                break;

            default:
                break;
        }

    }


    /**
     * Compares the current mesh's netId with mMesh; on a change it adopts the new mesh, builds a
     * Tuya blue mesh for any network except the special one (null there), and redraws groups and
     * devices.
     */
    private void switchNetworkIfChanged() {
        if (!MeshAppState.getInstance().getCurrentMesh().netId.equals(mMesh.netId) ) {
            mMesh= MeshAppState.getInstance().getCurrentMesh();
            mProgressBar.setVisibility(View.GONE);

            if (!MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                MeshAppState.blueMesh = TuyaBlueMesh.newBlueMeshInstance(MeshAppState.getInstance().getCurrentMesh().netId);
            } else {
                MeshAppState.blueMesh = null;
            }
            mDeviceListFragment.refreshGroup();
            mDeviceListFragment.notifyDataSetChanged();

        }

    }
    /**
     * DeviceInfoFactory applies the reported type; a non-null result is redrawn with code 2, and
     * the state of the first device of type 41215 is then requested.
     */
    private void onDeviceType(LightEvent event) {
        synchronized (this) {
            synchronized (this) {
                NotificationInfo notificationInfo = event.getNotificationInfo();
                DeviceInfo2 deviceInfo = DeviceInfoFactory.updateDeviceType(notificationInfo);
                if (deviceInfo != null) {
                    mDeviceListFragment.notifyDataSetChanged(deviceInfo, 2);
                }
                int meshAddress = fullFunctionDeviceAddress();
                if (meshAddress != -1) {
                    DayNightCommands.requestDeviceState(meshAddress);
                }
            }
        }
    }

    /**
     * Scans the device map in index order and returns the address of the first device whose type
     * is 41215, or -1 if none. For example, with such devices at addresses 3 and 7, the result is
     * 3.
     */
    private int fullFunctionDeviceAddress() {
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            if (MeshAppState.deviceBeans.valueAt(i).deviceType == 41215) {
                return MeshAppState.deviceBeans.valueAt(i).meshAddress;
            }
        }
        return -1;
    }

    /**
     * 处理通知状态事件
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {

        // online is read as the mode, and brightness as the brightness. Mode 0 means the entry is
        // offline: on the special network the device is dropped and the list gets code 3.
        // Elsewhere it is kept, marked OFFLINE and redrawn with code 2.
        List<OnlineStatusList.OnlineStatus> statusList = event.getData();
        for (OnlineStatusList.OnlineStatus status : statusList) {

            final int meshAddress = status.address;
            int brightness = status.brightness;
            int mode = status.online;
            int lumOrCct = status.flags;
            ConnectionStatus connectionStatus = status.connectionStatus;
            // Devices already in the map are updated in place; unknown addresses are handled in
            // the else branch further down.
            DeviceInfo2 deviceInfo = MeshAppState.deviceBeans.get(meshAddress);
            if (deviceInfo != null) {
                Log.i("neu_data", "meshAddress=" + meshAddress);
                if (mode != 0) {
                    deviceInfo.connectionStatus = connectionStatus;
                    deviceInfo.brightness = brightness;
                    MeshAppState.deviceBeans.get(meshAddress).connectionStatus = connectionStatus;
                    // Devices of type 41215 also get a state request each time they report online.
                    if (deviceInfo.deviceType == 41215) {
                        DayNightCommands.requestDeviceState(meshAddress);
                    }
                    deviceInfo.refresh();

                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.notifyDataSetChanged(deviceInfo, 2);
                    }
                } else {
                    // Which branch applies depends on the current mesh's netName.
                    if ( MeshAppState.getInstance().getCurrentMesh().netName.equals("Fulife")) {
                        MeshAppState.deviceBeans.remove(meshAddress);

                        if (mDeviceListFragment != null) {
                            mDeviceListFragment.notifyDataSetChanged(deviceInfo, 3);
                        }
                    } else {
                        MeshAppState.deviceBeans.get(meshAddress).connectionStatus = ConnectionStatus.OFFLINE;

                        deviceInfo.refresh();

                        if (mDeviceListFragment != null) {
                            mDeviceListFragment.notifyDataSetChanged(deviceInfo, 2);
                        }
                    }
                }


            } else {
                // Unknown addresses are added only when the current mesh's localName is the
                // special name and the device reports a non-zero mode. The new entry gets type
                // 41215 and a generated name, for example address 5 becomes "light-5". It is put
                // in the device map and saved through DeviceStore, and its state is requested, but
                // the list is not redrawn here.
                if (MeshAppState.getInstance().getCurrentMesh().localName.equals("Fulife")) {
                    if (mode != 0) {
                        deviceInfo = new DeviceInfo2();
                        deviceInfo.meshAddress = meshAddress;
                        deviceInfo.connectionStatus = connectionStatus;
                        deviceInfo.brightness = brightness;
                        deviceInfo.deviceType = 41215;
                        deviceInfo.name = "light-" + meshAddress;
                        deviceInfo.groups = new SparseArray<>();
                        deviceInfo.description = "";
                        deviceInfo.state = new DeviceStateBean();
                        MeshAppState.deviceBeans.append(deviceInfo.meshAddress, deviceInfo);
                        DeviceStore.getInstance().saveDevice(deviceInfo);
                        DayNightCommands.requestDeviceState(meshAddress);
                    }
                }
            }

        }


    }

    private void onMeshError(MeshErrorEvent event) {

    }

    /**
     * Once the light service connects, the normal connect and refresh sequence runs.
     */
    private void onServiceConnected(ServiceEvent event) {
        autoConnect();
    }

    private void onServiceDisconnected(ServiceEvent event) {


    }


    /**
     * 处理蓝牙离线事件
     */
    private void onMeshOffline() {
        // Every device in the map is marked OFFLINE and refreshed, then the whole list is redrawn
        // rather than single rows.
        for (int i = 0; i < MeshAppState.deviceBeans.size(); i++) {
            MeshAppState.deviceBeans.valueAt(i).connectionStatus = ConnectionStatus.OFFLINE;
            MeshAppState.deviceBeans.valueAt(i).refresh();
        }
        mDeviceListFragment.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the current mesh id, which LauncherActivity.initMeshData reads on the next launch
        // to choose the mesh.
        AccountInfoStore.setLastMeshId(MeshAppState.getInstance().getCurrentMesh().netId);
        // One call releases the receiver that both filters registered, since the same instance was
        // used for both.
        this.unregisterReceiver(mReceiver);
        if (MeshAppState.blueMesh != null) {
            MeshAppState.blueMesh.unRegisterMeshDevListener();
        }
        SessionManager.getInstance().clear();
        // Stops the automatic status refresh that refreshNotify started.
        TelinkLightService.Instance().autoRefreshNotify(false,null);
        mMeshLampApplication.removeEventListener(this);
        MeshAppState.removeActivity(MainActivity.class.getSimpleName());
    }


    /**
     * Refreshes the Tuya mesh through BlueMeshManager only when the Telink service is not logged
     * in and a blue mesh exists; either condition failing makes this a no-op.
     */
    public void initNetData() {


        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
            return;
        }
        if (MeshAppState.blueMesh == null) {
            return;
        }


        BlueMeshManager.getInstance().connect();
        BlueMeshManager.getInstance().refresh();



    }

    @Override
    public void refreshData() {
        // When logged in, device status is refreshed over the mesh; otherwise only the list is
        // redrawn from the data already held.
        if (TelinkLightService.Instance().isLogin()) {
            refreshNotify();
        } else {
            Log.i("app_log","meshId=="+ MeshAppState.getInstance().getCurrentMesh().netId);
            if (mDeviceListFragment != null) {
                mDeviceListFragment.notifyDataSetChanged();
            }
        }

    }

    public void refreshError(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void refreshData(DeviceInfo2 deviceInfo) {
        // Redraws a single device with code 2, the code used for updates throughout this class.
        if (mDeviceListFragment != null) {
            mDeviceListFragment.notifyDataSetChanged(deviceInfo,2);
        }
    }

    @Override
    public void refreshGroup() {
        if (mDeviceListFragment != null) {
            mDeviceListFragment.refreshGroup();
        }
    }

    @Override
    public void dismissRefreshText() {
        // Recomputes the refresh reminder's visibility from AccountInfoStore.isRefreshNeeded(), as
        // onResume does.
        if (AccountInfoStore.isRefreshNeeded()) {
            mTvRefreshData.setVisibility(View.VISIBLE);
        } else {
            mTvRefreshData.setVisibility(View.GONE);
        }
    }


}
