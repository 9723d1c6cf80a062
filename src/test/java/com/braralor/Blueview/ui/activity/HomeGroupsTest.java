/*
 * Exercises the home screen's groups section under Robolectric. Each test resets the fixture,
 * signs in, picks a local or cloud mesh and launches MainActivity. It then clicks views in row 0
 * of the home list and checks the rows, the group count, GroupStorage and the simulated lights and
 * commands. The row helpers come from MainActivityTest, so these tests rely on its rule that row 0
 * holds the groups. Every click is followed by AppFixture.idle so posted and delayed work has run
 * before the asserts.
 */
package com.braralor.Blueview.ui.activity;

import static com.braralor.Blueview.ui.activity.MainActivityTest.item;
import static com.braralor.Blueview.ui.activity.MainActivityTest.knownLight;
import static com.braralor.Blueview.ui.activity.MainActivityTest.lastCommand;
import static com.braralor.Blueview.ui.activity.MainActivityTest.section;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.account.AccountSteps;
import com.braralor.Blueview.ui.activity.account.LoginActivity;
import com.telink.bluetooth.light.MeshSimulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.GroupBean;
import unnamed.GroupStorage;

/**
 * The groups section of the home list and the group-members page it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupsTest {

    @Before
    public void setUp() {
        // Reset runs before signIn so the signed-in state is not wiped; every test here starts
        // signed in.
        AppFixture.reset();
        AppFixture.signIn();
    }

    private static View groupsRow(MainActivity main) {
        // findViewHolderForAdapterPosition returns null until the list has laid out, so callers
        // must have launched main and idled first.
        return ((RecyclerView) main.findViewById(R.id.show_data)).findViewHolderForAdapterPosition(0).itemView;
    }

    private static RecyclerView addGroup(MainActivity main) {
        // The add button sits on the groups row itself, not inside the inner list.
        groupsRow(main).findViewById(R.id.main_item_add_group).performClick();
        AppFixture.idle();
        // The inner list is fetched after idling, so it already holds the new group's row.
        return section(main, 0);
    }

    /** The group count beside the title, as shown. */
    private static String groupCount(MainActivity main) {
        TextView count = groupsRow(main).findViewById(R.id.tv_current_num);
        // A hidden count reads as "", so a test can expect "" after the last group is deleted,
        // whatever text the view still holds.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static void press(RecyclerView groups, String row, int id) {
        // item returns null when no visible row shows that text, so a missing row fails here with
        // a NullPointerException; the 500 ms idle lets delayed responses to the click arrive.
        item(groups, row).findViewById(id).performClick();
        AppFixture.idle(500);
    }

    private static GroupBean stored(Mesh mesh, int address) {
        // Groups are reloaded for this mesh's netId before every read, so the result reflects
        // storage rather than whatever list the singleton loaded last.
        GroupStorage.getInstance().loadGroups(mesh.netId);
        // Looked up by group address; a deleted group comes back as null.
        return GroupStorage.getInstance().getGroups().get(address);
    }

    @Test
    public void createsALocalGroupOnTheLocalMeshWithItsPanelOpen() {
        Mesh mesh = AppFixture.useLocalMesh();
        MainActivity main = AppFixture.launchToMain();
        RecyclerView groups = addGroup(main);
        assertEquals(View.VISIBLE, item(groups, "Group 1").findViewById(R.id.group_more_content).getVisibility());
        // The count shown is "— 1" once one group exists.
        assertEquals("— 1", groupCount(main));
        GroupBean group = stored(mesh, 0x8011);
        assertEquals("Group 1", group.groupName);
        // On the local mesh the group has no cloud counterpart.
        assertNull(group.tuyaGroup);
        addGroup(main);
        // A second add takes the next address, 0x8011 then 0x8012, named Group 1 then Group 2.
        assertEquals("Group 2", stored(mesh, 0x8012).groupName);
    }

    @Test
    public void createsACloudGroupOnACloudMeshAndDeletesIt() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        MeshSimulator.Light desk = knownLight(mesh, 1, 0xA001, "Desk");
        // Desk starts in 0x8011 so the delete can be seen on the light: its groups must be empty
        // afterwards.
        desk.groups.add(0x8011);
        MainActivity main = AppFixture.launchToMain();
        RecyclerView groups = addGroup(main);
        GroupBean group = stored(mesh, 0x8011);
        assertNotNull(group.tuyaGroup);
        // On a cloud mesh the stored group carries a cloud group and a positive groupId.
        assertTrue(group.groupId > 0);
        press(groups, "Group 1", R.id.group_delete);
        assertNull(item(groups, "Group 1"));
        assertNull(stored(mesh, 0x8011));
        assertEquals("", groupCount(main));
        assertEquals(0xD7, lastCommand().opcode);
        // After the leading 0, the two bytes are the group address 0x8011 low byte first: 0x11,
        // then 0x80.
        assertArrayEquals(new byte[]{0, 0x11, (byte) 0x80}, lastCommand().params);
        assertTrue(desk.groups.isEmpty());
    }

    @Test
    public void tappingAGroupOpensItsPanelAndClosesTheOtherOne() {
        AppFixture.useLocalMesh();
        MainActivity main = AppFixture.launchToMain();
        RecyclerView groups = addGroup(main);
        // The new group's panel starts open, so opening All devices must close it, and a second
        // tap on the same row closes All devices again.
        press(groups, "All devices", R.id.ll_group_info);
        assertEquals(View.VISIBLE, item(groups, "All devices").findViewById(R.id.group_more_content).getVisibility());
        assertEquals(View.GONE, item(groups, "Group 1").findViewById(R.id.group_more_content).getVisibility());
        press(groups, "All devices", R.id.ll_group_info);
        assertEquals(View.GONE, item(groups, "All devices").findViewById(R.id.group_more_content).getVisibility());
    }

    @Test
    public void switchesAGroupAndAllDevices() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        MeshSimulator.Light desk = knownLight(mesh, 1, 0xA001, "Desk");
        MeshSimulator.Light hall = knownLight(mesh, 2, 0xA001, "Hall");
        // Only Desk is in the group, so switching the group off must leave Hall on.
        desk.groups.add(0x8011);
        MainActivity main = AppFixture.launchToMain();
        RecyclerView groups = addGroup(main);
        press(groups, "Group 1", R.id.group_switch_off);
        assertFalse(desk.on);
        assertTrue(hall.on);
        // The All devices panel is opened before its switches are used, as a user would.
        press(groups, "All devices", R.id.ll_group_info);
        press(groups, "All devices", R.id.group_switch_off);
        assertFalse(hall.on);
        press(groups, "All devices", R.id.group_switch_on);
        assertTrue(desk.on && hall.on);
    }

    @Test
    public void groupSwitchIsRefusedWhileNotConnectedOnTheLocalMesh() {
        AppFixture.useLocalMesh();
        // No lights are added, so the app cannot connect, and the switch must answer with a toast
        // and send no command.
        RecyclerView groups = section(AppFixture.launchToMain(), 0);
        press(groups, "All devices", R.id.ll_group_info);
        press(groups, "All devices", R.id.group_switch_on);
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        assertTrue(MeshSimulator.commands().isEmpty());
    }

    @Test
    public void aRecycledAllDevicesRowRedrawnForAGroupShowsItsManageAndDelete() {
        AppFixture.useLocalMesh();
        RecyclerView groups = addGroup(AppFixture.launchToMain());
        RecyclerView.ViewHolder holder = groups.findViewHolderForAdapterPosition(0);
        // Binding the holder of position 0 (All devices) to position 1 (Group 1) checks that a
        // bind sets manage and delete visible rather than keeping what the holder showed before.
        groups.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.group_manage).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.group_delete).getVisibility());
    }

    @Test
    public void theGroupsSectionRedrawnInTheDevicesHolderKeepsItsButtonsDividerAndArrow() {
        AppFixture.useLocalMesh();
        MainActivity main = AppFixture.launchToMain();
        addGroup(main);
        // The section is collapsed first, so the swapped holder must also carry the collapsed
        // state; the later arrow click expands it.
        groupsRow(main).findViewById(R.id.iv_more_room).performClick();
        AppFixture.idle();
        // A full redraw may rebind the two sections in each other's holders.
        RecyclerView list = main.findViewById(R.id.show_data);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        list.getAdapter().bindViewHolder(first, 1);
        list.getAdapter().bindViewHolder(second, 0);
        View row = second.itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_item_add_group).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_more_room).getVisibility());
        RecyclerView groups = row.findViewById(R.id.specific_data_recyclerView);
        // The groups list must end with exactly one item decoration and the device list with none,
        // so rebinding neither stacks nor leaves behind dividers.
        assertEquals(1, groups.getItemDecorationCount());
        assertEquals(0, ((RecyclerView) first.itemView.findViewById(R.id.specific_data_recyclerView)).getItemDecorationCount());
        row.findViewById(R.id.iv_more_room).performClick();
        AppFixture.idle();
        // Two rows after expanding: All devices and Group 1.
        assertEquals(2, groups.getAdapter().getItemCount());
    }

    @Test
    public void collapsingShowsOnlyAllDevicesAndExpandingShowsTheGroups() {
        AppFixture.useLocalMesh();
        MainActivity main = AppFixture.launchToMain();
        RecyclerView groups = addGroup(main);
        View arrow = groupsRow(main).findViewById(R.id.iv_more_room);
        arrow.performClick();
        AppFixture.idle();
        // Collapsed, the list holds only All devices.
        assertEquals(1, groups.getAdapter().getItemCount());
        arrow.performClick();
        AppFixture.idle();
        assertEquals(2, groups.getAdapter().getItemCount());
        assertNotNull(item(groups, "Group 1"));
    }

    @Test
    public void manageKeepsTheMembersInTheCloudGroupForTheNextLogin() {
        Mesh mesh = AppFixture.useCloudMesh("Home");
        AppFixture.addCloudLight(mesh, 1, 0xA001);
        AppFixture.addCloudLight(mesh, 2, 0xA001);
        ActivityController<MainActivity> main = AppFixture.launchMain();
        press(addGroup(main.get()), "Group 1", R.id.group_manage);
        ActivityController<SecondActivity> page = AppFixture.following(main.get(), SecondActivity.class);
        RecyclerView members = page.get().findViewById(R.id.rv_group_members);
        RecyclerView others = page.get().findViewById(R.id.rv_other_devices);
        // A new group has no members, so both lights start under the other devices.
        assertEquals(0, members.getAdapter().getItemCount());
        for (String light : new String[]{"light-1", "light-2"}) {
            item(others, light).performClick();
            AppFixture.idle(500);
        }
        // lights().get(0) is the first light added, at address 1.
        assertTrue(MeshSimulator.lights().get(0).groups.contains(0x8011));
        assertNotNull(item(members, "light-2"));
        item(members, "light-2").performClick();
        AppFixture.idle(500);
        // Tapping light-2 under members moves it back, leaving one other device.
        assertEquals(1, others.getAdapter().getItemCount());
        page.get().findViewById(R.id.ll_back_view).performClick();
        // The members page is destroyed and main paused and resumed, the lifecycle of a return to
        // the home screen.
        page.pause().stop().destroy();
        main.pause().resume();
        // Log out (the database goes) and in again: the login's sync rebuilds the group from the cloud.
        main.get().findViewById(R.id.enter_setting).performClick();
        SecondActivity settings = AppFixture.follow(main.get(), SecondActivity.class);
        settings.findViewById(R.id.account_info).performClick();
        ThirdContentActivity account = AppFixture.follow(settings, ThirdContentActivity.class);
        account.findViewById(R.id.btn_account_logout).performClick();
        LoginActivity login = AppFixture.follow(account, LoginActivity.class);
        // Logging out empties the local group, so anything found after the next login came from
        // the cloud.
        assertNull(stored(mesh, 0x8011));
        AccountSteps.logIn(login, "+86", AppFixture.EMAIL, AppFixture.PASSWORD);
        // The 1000 ms let the login's cloud sync finish.
        AppFixture.idle(1000);
        // Only light-1, the light at address 1, is still a member.
        assertEquals(1, stored(mesh, 0x8011).deviceAddresses.size());
        assertNotNull(stored(mesh, 0x8011).deviceAddresses.get(1));
    }
}
