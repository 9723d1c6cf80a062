/*
 * Tests cover experience mode, which is entered from the login screen without an account.
 * SecondActivity lists seven virtual lights and lets the user switch them, open their control
 * screens, and add or delete virtual groups. Throughout, the tests check that actions needing an
 * account or a connection show a reminder instead, that no activity is started from them, and that
 * MeshSimulator receives no commands. They end by rebinding recycled rows and by closing the list,
 * after which MeshAppState.deviceBeans is null.
 */
package com.braralor.Blueview.ui.experience;

import static com.braralor.Blueview.AppFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.account.LoginActivity;
import com.braralor.Blueview.ui.fragment.devicedetails.DeviceCtrlFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.DeviceFourCtrlFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.SingleCoolCtrlFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.ThreeRgbFragment;
import com.braralor.Blueview.ui.fragment.devicedetails.WarmCoolCtrlFragment;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.MeshSimulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import unnamed.MeshAppState;

@RunWith(RobolectricTestRunner.class)
public class ExDeviceListFragmentTest {

    @Before
    public void setUp() {
        AppFixture.reset();
        // The adapter's group list is static, so it is emptied here as well; otherwise groups
        // added by an earlier test would show up.
        ExLinearAdapter.mGroupArray.clear();
    }

    @Test
    public void experienceModeFromTheLoginScreen() {
        LoginActivity login = AppFixture.startApp(LoginActivity.class).get();
        login.findViewById(R.id.enter_experience).performClick();
        // The experience button opens SecondActivity, and its controller is kept so the list can
        // be destroyed at the end.
        ActivityController<SecondActivity> host = AppFixture.following(login, SecondActivity.class);
        AppFixture.idle(100);
        SecondActivity list = host.get();
        View root = list.getWindow().getDecorView();
        // containsAll leaves the order and any extra texts unchecked.
        assertTrue(AppFixture.texts(root).containsAll(Arrays.asList(
                "All devices", "RGBCW-1", "RGBW-2", "RGBC-3", "RGB-4", "CW-5", "W-6", "C-7")));

        // A tap switches the virtual light; nothing goes to the mesh.
        ((View) find(root, "RGBCW-1").getParent().getParent()).performClick();
        AppFixture.idle(100);
        // The tap turned the virtual light at address 1 off in MeshAppState.
        assertEquals(ConnectionStatus.OFF, MeshAppState.deviceBeans.get(1).connectionStatus);

        // A long-press opens the control screen of the light's kind, in virtual mode.
        List<Class<?>> screens = Arrays.<Class<?>>asList(DeviceCtrlFragment.class, DeviceFourCtrlFragment.class,
                DeviceFourCtrlFragment.class, ThreeRgbFragment.class, WarmCoolCtrlFragment.class,
                SingleCoolCtrlFragment.class, SingleCoolCtrlFragment.class);
        // address runs from 1 to 7 and screens is indexed by address minus 1. For example, address
        // 4 (RGB-4) must open ThreeRgbFragment and address 7 (C-7) must open
        // SingleCoolCtrlFragment.
        for (int address = 1; address <= 7; address++) {
            String name = MeshAppState.deviceBeans.get(address).name;
            ((View) find(root, name).getParent()).performLongClick();
            SecondActivity control = AppFixture.follow(list, SecondActivity.class);
            assertEquals(name, ((TextView) control.findViewById(R.id.tv_tab_dev_name)).getText().toString());
            // The device-info change icon is hidden in virtual mode.
            assertEquals(View.GONE, control.findViewById(R.id.iv_device_info_change).getVisibility());
            assertEquals(screens.get(address - 1),
                    control.getSupportFragmentManager().findFragmentById(R.id.activity_content).getClass());
            control.findViewById(R.id.layout_control_interaction).performClick();
            AppFixture.idle(100);
            control.findViewById(R.id.breath_img).performClick();
            AppFixture.idle(100);
            // The breathing function needs an account, so the reminder toast appears and no
            // activity is launched.
            assertEquals(list.getString(R.string.login_remind), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(control).getNextStartedActivity());
            // Finishing the control screen keeps the next follow on the list.
            control.finish();
        }

        // Virtual groups: add two, delete the first, add another.
        View add = root.findViewById(R.id.main_item_add_group);
        add.performClick();
        AppFixture.idle(100);
        add.performClick();
        AppFixture.idle(100);
        // Group 1 is deleted after Group 2 exists, so the third add is expected to create Group 3
        // rather than reuse the freed number.
        groupButton(root, "Group 1", R.id.group_delete).performClick();
        AppFixture.idle(100);
        add.performClick();
        AppFixture.idle(100);
        List<String> texts = AppFixture.texts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Group 2", "Group 3", "— 2")));
        assertFalse(texts.contains("Group 1"));

        // Manage needs an account; control of a group needs a connection.
        groupButton(root, "Group 2", R.id.group_manage).performClick();
        AppFixture.idle(100);
        assertEquals(list.getString(R.string.login_remind), ShadowToast.getTextOfLatestToast());
        groupButton(root, "Group 2", R.id.group_ctrl).performClick();
        AppFixture.idle(100);
        // Group control needs a connection, so the offline reminder shows instead of a screen.
        assertEquals(list.getString(R.string.offline_reminder), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // No virtual action in this test may reach the simulated mesh.
        assertTrue(MeshSimulator.commands().isEmpty());

        // Rows redrawn in recycled holders keep their buttons.
        RecyclerView sections = list.findViewById(R.id.show_data);
        RecyclerView.ViewHolder first = sections.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = sections.findViewHolderForAdapterPosition(1);
        RecyclerView groups = first.itemView.findViewById(R.id.specific_data_recyclerView);
        RecyclerView.ViewHolder allDevices = groups.findViewHolderForAdapterPosition(0);
        // Binding the first group holder with position 1's data turns the All devices row into a
        // group row, which must then show its manage and delete buttons.
        groups.getAdapter().bindViewHolder(allDevices, 1);
        assertEquals(View.VISIBLE, allDevices.itemView.findViewById(R.id.group_manage).getVisibility());
        assertEquals(View.VISIBLE, allDevices.itemView.findViewById(R.id.group_delete).getVisibility());
        // The two section holders are swapped, and the holder that now shows section 0 must show
        // the add-group and more-room buttons.
        sections.getAdapter().bindViewHolder(first, 1);
        sections.getAdapter().bindViewHolder(second, 0);
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.main_item_add_group).getVisibility());
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.iv_more_room).getVisibility());

        // Leaving experience mode gives the app back its own (empty) device list.
        host.pause().stop().destroy();
        assertNull(MeshAppState.deviceBeans);
    }

    /** Opens the panel of the group row named name and returns one of its buttons. */
    private static View groupButton(View root, String name, int buttonId) {
        ((View) find(root, name).getParent()).performClick();
        AppFixture.idle(100);
        // The panel opens on a tap on the row, which is the name's parent, and the button is
        // searched in the grandparent, which holds the panel.
        return ((View) find(root, name).getParent().getParent()).findViewById(buttonId);
    }
}
