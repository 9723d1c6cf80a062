/*
 * Walks the more-function pages the way a user reaches them, and checks what each one sends to
 * simulated lights, stores locally and keeps in the cloud. setUp prepares a local mesh with light
 * 1 (0xA001) and light 2 (0xA401), and the cloud tests replace it with launchCloudWithGroup() or
 * useCloudMesh(). control() and open() navigate by long press and tile tap. edit() starts an
 * editor in FourActivity and pauses the page under it, and saveAndReturn() destroys that editor
 * and resumes the page. So each edit() must be followed by a save or an explicit destroy of
 * editor. sent() and last() read the simulator's command log as unsigned bytes, and record() reads
 * what the cloud keeps for the mesh.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.FourActivity;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.SixthActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.MeshSimulator;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaMeshRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AlarmBean;
import unnamed.AlarmRequester;
import unnamed.DeviceStore;
import unnamed.GroupBean;
import unnamed.GroupStorage;
import unnamed.MeshAppState;

/**
 * The more-function pages as a user reaches them: long-press a light (or the all-devices row),
 * open the interaction tab and tap a tile; editors open in FourActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SixthActivityTest {
    /**
     * Launched inside each test, since some tests switch to a cloud mesh first.
     */
    private MainActivity main;
    private Mesh mesh;
    /**
     * Light 1, whose colour and brightness assertColour() and the music check read.
     */
    private MeshSimulator.Light light;
    /**
     * The editor opened by the last edit(). saveAndReturn() and the refused-save path destroy it.
     */
    private ActivityController<FourActivity> editor;

    @Before
    public void setUp() {
        AppFixture.reset();
        AppFixture.signIn();
        mesh = AppFixture.useLocalMesh();
        light = AppFixture.addLight(mesh, 1, 0xA001);
        // Light 2 offers only three tiles, where light 1 offers eight.
        AppFixture.addLight(mesh, 2, 0xA401);
    }

    @Test
    public void tilesOpenTheirPagesAndBreathFadesTheLight() {
        main = AppFixture.launchToMain();
        assertEquals(8, tiles(control("light-1")).size());
        SecondActivity white = control("light-2");
        assertEquals("[Breathing, Day and night, Alarms]", tiles(white).toString());
        SixthActivity page = open(white, "Breathing").get();
        assertTrue(AppFixture.texts(page.getWindow().getDecorView()).contains("Breathing"));
        // Clearing the log first means sent() sees only the commands of this effect.
        MeshSimulator.commands().clear();
        page.findViewById(R.id.effect_button).performClick();
        AppFixture.idle(1000);
        // The breathing effect's first six 0xD2 commands to address 2 step 10, 20, … 60.
        assertEquals("[[10], [20], [30], [40], [50], [60]]", sent(0xD2, 2).subList(0, 6).toString());
    }

    @Test
    public void effectPagesApplyTheirEffect() {
        main = AppFixture.launchToMain();
        SecondActivity second = control("light-1");
        // Camera: the average colour of the photo's thumbnail.
        SixthActivity camera = open(second, "Camera color").get();
        camera.findViewById(R.id.effect_button).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The two pixels, (200,0,100) and (100,0,0), average to (150,0,50), the colour the light
        // must take.
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, Color.rgb(200, 0, 100));
        photo.setPixel(1, 0, Color.rgb(100, 0, 0));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertColour(150, 0, 50);
        // Music: the microphone level sets the brightness.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every sample is 16384, about half of the 16-bit maximum 32767, and brightness 50
                // is expected.
                Arrays.fill(data, offset, offset + size, (short) 16384);
                return size;
            }
        });
        // Recording can start only once RECORD_AUDIO is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(second, "Music").get().findViewById(R.id.effect_button).performClick();
        AppFixture.idle(300);
        assertEquals(50, light.brightness);
        // Shake dance: a shake above 1.5 g sends the next colour, a still phone none.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open(second, "Shake dance").get().findViewById(R.id.effect_button).performClick();
        // (0, 0, 9.8) is about 1 g, a still phone, so the light keeps the camera's (150,0,50).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        AppFixture.idle();
        assertColour(150, 0, 50);
        // (20, 0, 9.8) has a magnitude of about 22.3 m/s², above 1.5 g (about 14.7), so red is
        // sent.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 0, 9.8f}).build());
        assertColour(255, 0, 0);
        // Baby colours: each tap names and sends the next colour, under the page's own title.
        SixthActivity baby = open(second, "Baby colors").get();
        baby.findViewById(R.id.effect_button).performClick();
        // Two taps reach the second colour, Orange (255,128,0), whose name the page shows.
        baby.findViewById(R.id.effect_button).performClick();
        assertTrue(AppFixture.texts(baby.getWindow().getDecorView()).containsAll(Arrays.asList("Baby colors", "Orange")));
        assertColour(255, 128, 0);
        // Pinch bomb: red, then off and on three times.
        MeshSimulator.commands().clear();
        open(second, "Pinch bomb").get().findViewById(R.id.effect_button).performClick();
        assertColour(255, 0, 0);
        // After 2 s the log holds six 0xD0 commands to light 1, alternating off and on.
        AppFixture.idle(2000);
        assertEquals("[[0, 0, 0], [1, 0, 0], [0, 0, 0], [1, 0, 0], [0, 0, 0], [1, 0, 0]]", sent(0xD0, 1).toString());
    }

    @Test
    public void dayAndNightOfALightIsEditedSwitchedStoredAndSent() {
        main = AppFixture.launchToMain();
        ActivityController<SixthActivity> page = open(control("light-1"), "Day and night");
        // Switching on before any time is set is refused with a toast.
        page.get().findViewById(R.id.day_switch).performClick();
        assertToast("Please set a valid time first");
        FourActivity edit = edit(page, R.id.view_day);
        edit.findViewById(R.id.save_day_night_save).performClick();
        assertToast("Please set a valid time first");
        edit.findViewById(R.id.view_set_start_time).performClick();
        // The start is set to 07:30. The duration dialog is saved as it opens, with its default.
        setTime((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time), 7, 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        edit.findViewById(R.id.view_set_dur_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        MeshSimulator.commands().clear();
        saveAndReturn(page, R.id.save_day_night_save);
        // Exactly one 0xE6 command is sent, carrying 7 and 30 from the picked time.
        assertEquals("[[1, 1, 7, 30, 1]]", sent(0xE6, 1).toString());
        assertTrue(AppFixture.texts(page.get().getWindow().getDecorView()).contains("07:30"));
        // Day goes off, and night goes on without a time and is refused. So the last command is
        // the day-off one, [1, 0].
        page.get().findViewById(R.id.day_switch).performClick();
        page.get().findViewById(R.id.night_switch).performClick();
        assertToast("Please set a valid time first");
        AppFixture.idle(300);
        assertEquals("[1, 0]", last(0xE6, 1));
        // Reloading the store checks what was kept, where hue holds 7.
        DeviceStore.getInstance().loadDevices(mesh.netId);
        assertEquals(7, DeviceStore.getInstance().getDeviceMap().get(1).dayNightBean.hue);
        // A time or duration picked, then reopened and cancelled, stays as shown and is sent.
        FourActivity day = edit(page, R.id.view_day);
        day.findViewById(R.id.view_set_start_time).performClick();
        setTime((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time), 8, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        // Reopening the start dialog and cancelling keeps 08:00, which the save then sends.
        tapInDialog(day, R.id.view_set_start_time, R.id.cancel_day_night_change);
        saveAndReturn(page, R.id.save_day_night_save);
        assertEquals("[1, 1, 8, 0, 1]", last(0xE6, 1));
        FourActivity night = edit(page, R.id.view_night);
        night.findViewById(R.id.view_set_start_time).performClick();
        setTime((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time), 22, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        // The duration is saved once, then reopened and cancelled, and the save still sends 22:00.
        tapInDialog(night, R.id.view_set_dur_time, R.id.save_day_night_change);
        tapInDialog(night, R.id.view_set_dur_time, R.id.cancel_day_night_change);
        saveAndReturn(page, R.id.save_day_night_save);
        assertEquals("[2, 1, 22, 0, 1]", last(0xE6, 1));
    }

    @Test
    public void lightAlarmsAreAddedSwitchedEditedAndDeletedOrRefused() {
        main = AppFixture.launchToMain();
        ActivityController<SixthActivity> page = open(control("light-1"), "Alarms");
        FourActivity add = edit(page, R.id.add_new_device_alarm);
        setTime((TimePicker) add.findViewById(R.id.alarm_time_picker), 7, 30);
        ((CheckBox) AppFixture.find(add.getWindow().getDecorView(), "Mon")).setChecked(true);
        ((Spinner) add.findViewById(R.id.alarm_event_spinner)).setSelection(1);
        MeshSimulator.commands().clear();
        saveAndReturn(page, R.id.save_alarm);
        // Exactly one 0xE5 command is sent for the new alarm, with 7 and 30 from the picked time.
        assertEquals("[[2, 1, 145, 0, 2, 7, 30, 0, 0]]", sent(0xE5, 1).toString());
        assertTrue(AppFixture.texts(page.get().getWindow().getDecorView()).containsAll(Arrays.asList("07:30", "Mon ,  Turn on")));
        ((CompoundButton) page.get().findViewById(R.id.alarm_status)).setChecked(false);
        AppFixture.idle(300);
        assertEquals("[1, 1, 0, 0, 0, 0, 0, 0]", last(0xE5, 1));
        ((CompoundButton) page.get().findViewById(R.id.alarm_status)).setChecked(true);
        AppFixture.idle(600);
        assertEquals("[2, 1, 145, 0, 2, 7, 30, 0, 0]", last(0xE5, 1));
        FourActivity change = edit(page, R.id.edit_alarm);
        // The editor opens on the saved hour, 7, and only that value changes to 8 in the command
        // sent.
        assertEquals(7, (int) ((TimePicker) change.findViewById(R.id.alarm_time_picker)).getHour());
        setTime((TimePicker) change.findViewById(R.id.alarm_time_picker), 8, 30);
        saveAndReturn(page, R.id.save_alarm);
        assertEquals("[2, 1, 145, 0, 2, 8, 30, 0, 0]", last(0xE5, 1));
        // Marking light 1 offline makes delete and the switch each refuse with their own toast.
        MeshAppState.deviceBeans.get(1).connectionStatus = ConnectionStatus.OFFLINE;
        page.get().findViewById(R.id.delete_alarm).performClick();
        assertToast("The device is offline and cannot be set");
        ((CompoundButton) page.get().findViewById(R.id.alarm_status)).setChecked(false);
        assertToast("The device is offline. Alarms can only be changed while it is online.");
        MeshAppState.deviceBeans.get(1).connectionStatus = ConnectionStatus.ON;
        page.get().findViewById(R.id.delete_alarm).performClick();
        AppFixture.idle(300);
        assertEquals("[1, 1]", last(0xE5, 1));
        DeviceStore.getInstance().loadDevices(mesh.netId);
        assertEquals(0, DeviceStore.getInstance().getDeviceMap().get(1).alarmBeans.size());
        // Four stored alarms fill the light, so adding another is refused.
        for (int id = 1; id <= 4; id++) {
            MeshAppState.deviceBeans.get(1).alarmBeans.put(id, new AlarmBean());
        }
        page.get().findViewById(R.id.add_new_device_alarm).performClick();
        assertToast("No more alarms can be added");
    }

    @Test
    public void meshAlarmsOfACloudMeshGoThroughTheCloudFirst() {
        launchCloudWithGroup(0x8011);
        // An alarm of group Hall, kept in the cloud: listed with the mesh's, sent to the group.
        cloudAlarm(6, 0x8011);
        shadowOf(main).clearNextStartedActivities();
        View row = AppFixture.find(main.getWindow().getDecorView(), "All devices");
        // Walks up from the "All devices" text to the first ancestor holding group_ctrl. That
        // row's button opens the mesh-wide control screen.
        while (row.findViewById(R.id.group_ctrl) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.group_ctrl).performClick();
        SecondActivity all = AppFixture.follow(main, SecondActivity.class);
        all.findViewById(R.id.layout_control_interaction).performClick();
        AppFixture.idle(100);
        ActivityController<SixthActivity> page = open(all, "Alarms");
        assertTrue(AppFixture.texts(page.get().getWindow().getDecorView()).containsAll(Arrays.asList("Hall", "06:00")));
        page.get().findViewById(R.id.alarm_status).performClick();
        AppFixture.idle(300);
        // The group alarm's command goes to the group's address 0x8011, and the cloud record marks
        // it disabled.
        assertEquals("[1, 6, 0, 0, 0, 0, 0, 0]", last(0xE5, 0x8011));
        assertTrue(record("alarms").contains("\"enabled\":false"));
        page.get().findViewById(R.id.delete_alarm).performClick();
        AppFixture.idle(300);
        assertEquals("[1, 6]", last(0xE5, 0x8011));
        // Deleting leaves an empty JSON array in the cloud.
        assertEquals("[]", record("alarms"));
        FourActivity add = edit(page, R.id.add_new_device_alarm);
        setTime((TimePicker) add.findViewById(R.id.alarm_time_picker), 7, 30);
        saveAndReturn(page, R.id.save_alarm);
        assertTrue(record("alarms").contains("\"hour\":7"));
        // A new mesh alarm goes to 0xFFFF. Two of its values vary, so they are matched by pattern.
        assertTrue(last(0xE5, 0xFFFF), last(0xE5, 0xFFFF).matches("\\[2, 5, 128, \\d+, \\d+, 7, 30, 0, 0]"));
        assertTrue(AppFixture.texts(page.get().getWindow().getDecorView()).containsAll(Arrays.asList("All devices", "07:30")));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the add is refused. The saved NetworkInfo is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        page.get().findViewById(R.id.add_new_device_alarm).performClick();
        assertToast("Network error, please try again");
        shadowOf(network).setActiveNetworkInfo(online);
        // Ten alarms in slots 5 to 14 fill the mesh, so another add is refused.
        for (int slot = 5; slot <= 14; slot++) {
            MeshAppState.getInstance().getCurrentMesh().mAlarmBeanSparseArray.put(slot, new AlarmBean());
        }
        page.get().findViewById(R.id.add_new_device_alarm).performClick();
        assertToast("No more alarms can be added");
    }

    @Test
    public void dayAndNightOfACloudGroupGoesThroughTheCloudFirst() {
        // The first group address, 0x8000, is a group like the others.
        GroupBean group = launchCloudWithGroup(0x8000);
        // Opened directly by intent for group address 0x8000 instead of through the interaction
        // tab.
        Intent intent = new Intent(main, SixthActivity.class).putExtra("page_type", 6).putExtra("mesh_address", 0x8000);
        ActivityController<SixthActivity> page = Robolectric.buildActivity(SixthActivity.class, intent).setup();
        AppFixture.idle();
        FourActivity edit = edit(page, R.id.view_night);
        edit.findViewById(R.id.view_set_start_time).performClick();
        setTime((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time), 22, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        edit.findViewById(R.id.view_set_dur_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        saveAndReturn(page, R.id.save_day_night_save);
        assertEquals("[2, 1, 22, 0, 1]", last(0xE6, 0x8000));
        // The group bean itself keeps 22 in colorTemperature, and the record's key ends in the
        // group id 42.
        assertEquals(22, group.dayNightBean.colorTemperature);
        assertTrue(record("day_night_42").contains("\"colorTemperature\":22"));
        assertTrue(AppFixture.texts(page.get().getWindow().getDecorView()).contains("22:00"));
        page.get().findViewById(R.id.night_switch).performClick();
        AppFixture.idle(300);
        assertEquals("[2, 0]", last(0xE6, 0x8000));
        assertTrue(record("day_night_42").contains("\"enabled\":false"));
        // A change the cloud refuses is not kept: the page still shows the stored time.
        FourActivity refused = edit(page, R.id.view_night);
        refused.findViewById(R.id.view_set_start_time).performClick();
        setTime((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time), 23, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        // Resetting the cloud client makes the next save fail with "not logged in".
        TuyaCloud.reset();
        refused.findViewById(R.id.save_day_night_save).performClick();
        assertToast("not logged in");
        refused.findViewById(R.id.cancel_day_night_change).performClick();
        // The refused editor is destroyed by hand, since saveAndReturn() expects a finished one.
        editor.pause().stop().destroy();
        page.resume();
        AppFixture.idle(300);
        // The page still shows the stored 22:00, not the refused 23:00.
        assertTrue(AppFixture.texts(page.get().getWindow().getDecorView()).contains("22:00"));
    }

    @Test
    public void cloudAlarmPagesBearDeletedGroupsLeavingAndFailures() {
        mesh = AppFixture.useCloudMesh("Home");
        AppFixture.addCloudLight(mesh, 3, 0xA001);
        main = AppFixture.launchToMain();
        // An alarm of a group deleted since, kept in the cloud, and one of light 3.
        cloudAlarm(6, 0x8012);
        cloudAlarm(1, 3);
        ActivityController<SixthActivity> all = alarms(0xFFFF);
        // The alarm of group 0x8012, which has no group bean, is shown as deleted.
        assertTrue(AppFixture.texts(all.get().getWindow().getDecorView()).containsAll(Arrays.asList("This group has been deleted", "06:00")));
        // Leaving before the cloud answers.
        all.pause().resume();
        all.pause().stop().destroy();
        AppFixture.idle();
        // Without a network, a light's alarm switch goes back.
        ActivityController<SixthActivity> light = alarms(3);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ((CompoundButton) light.get().findViewById(R.id.alarm_status)).setChecked(false);
        assertToast("Network error, please try again");
        // The switch goes back to checked when the network error stops the change.
        assertTrue(((CompoundButton) light.get().findViewById(R.id.alarm_status)).isChecked());
        shadowOf(network).setActiveNetworkInfo(online);
        // A delete the cloud refuses keeps the row.
        all = alarms(0xFFFF);
        TuyaCloud.reset();
        all.get().findViewById(R.id.delete_alarm).performClick();
        assertToast("not logged in");
        // The list lays out again, as on any scroll.
        all.get().findViewById(R.id.alarm_data_list_view).requestLayout();
        AppFixture.idle(100);
        assertTrue(AppFixture.texts(all.get().getWindow().getDecorView()).contains("06:00"));
    }

    /**
     * Keeps an alarm at 06:00 on Mondays for meshAddress in the cloud, as another phone would: a
     * group's with the mesh's alarms, a light's with its own.
     */
    private static void cloudAlarm(int id, int meshAddress) {
        AlarmBean alarm = new AlarmBean();
        alarm.id = id;
        alarm.hour = 6;
        alarm.repeatWeek = 2;
        alarm.enabled = true;
        alarm.meshAddress = meshAddress;
        // Group addresses start at 0x8000. For a group the call gets 0 in place of an address,
        // while for light 3 it gets 3.
        boolean group = meshAddress >= 0x8000;
        AlarmRequester.getInstance().setListener(null);
        AlarmRequester.getInstance().changeAlarmStatus(group, group ? 0 : meshAddress, Arrays.asList(alarm), alarm);
    }

    /** Opens the alarms page of this address as the interaction tab does. */
    private ActivityController<SixthActivity> alarms(int address) {
        Intent intent = new Intent(main, SixthActivity.class).putExtra("page_type", 7).putExtra("mesh_address", address);
        // setup() runs create through resume, and idle() lets the page's pending work finish.
        ActivityController<SixthActivity> page = Robolectric.buildActivity(SixthActivity.class, intent).setup();
        AppFixture.idle();
        return page;
    }

    /** Opens the dialog of row rowId on the editor and taps its button buttonId. */
    private static void tapInDialog(FourActivity edit, int rowId, int buttonId) {
        edit.findViewById(rowId).performClick();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    /** Starts the app on a cloud mesh with a light in range and a group Hall (id 42) at address. */
    private GroupBean launchCloudWithGroup(int address) {
        mesh = AppFixture.useCloudMesh("Home");
        AppFixture.addLight(mesh, 3, 0xA001);
        main = AppFixture.launchToMain();
        GroupBean group = new GroupBean();
        group.localId = address;
        group.groupId = 42;
        group.groupName = "Hall";
        // The group is put both in GroupStorage and in MeshAppState.groupBeans, with cloud id 42,
        // the number in the day_night_42 record key.
        GroupStorage.getInstance().add(group);
        MeshAppState.groupBeans.put(address, group);
        return group;
    }

    private SecondActivity control(String name) {
        // Clearing started activities leaves only the one this long press starts to be followed.
        shadowOf(main).clearNextStartedActivities();
        AppFixture.longPressItem(main.getWindow().getDecorView(), name);
        SecondActivity second = AppFixture.follow(main, SecondActivity.class);
        // Opens the interaction tab, which holds the tiles.
        second.findViewById(R.id.layout_control_interaction).performClick();
        AppFixture.idle(100);
        return second;
    }

    private static List<String> tiles(Activity second) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = (ViewGroup) second.findViewById(R.id.more_function_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child row's breath_text holds its tile title.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.breath_text)).getText().toString());
        }
        return titles;
    }

    private static ActivityController<SixthActivity> open(Activity second, String tile) {
        ((View) AppFixture.find(second.getWindow().getDecorView(), tile).getParent()).findViewById(R.id.breath_img).performClick();
        return AppFixture.following(second, SixthActivity.class);
    }

    /** Taps the view that opens an editor and leaves the page paused under it. */
    private FourActivity edit(ActivityController<SixthActivity> page, int viewId) {
        page.get().findViewById(viewId).performClick();
        // The editor is built from the intent the page started, and the page is paused as if the
        // editor covered it.
        editor = Robolectric.buildActivity(FourActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
        page.pause();
        AppFixture.idle();
        return editor.get();
    }

    /** Saves in the editor, which closes, and comes back to the page under it. */
    private void saveAndReturn(ActivityController<SixthActivity> page, int saveId) {
        editor.get().findViewById(saveId).performClick();
        AppFixture.idle(300);
        // Saving must finish the editor. The controller then runs its remaining lifecycle, and the
        // page resumes.
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        page.resume();
        AppFixture.idle(300);
    }

    /** What the current cloud mesh keeps under key. */
    private String record(String key) {
        // A one-element array so the anonymous callback can write the value. It is set only after
        // idle().
        final String[] value = new String[1];
        TuyaMeshRecords.get(mesh.netId, key, new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String stored) {
                value[0] = stored;
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        AppFixture.idle();
        return value[0];
    }

    private static void setTime(TimePicker picker, int hour, int minute) {
        // setHour and setMinute need API 23 or later.
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private void assertColour(int red, int green, int blue) {
        // Waits first so commands from the last tap reach the simulated light.
        AppFixture.idle(300);
        assertEquals(Arrays.asList(red, green, blue), Arrays.asList(light.red, light.green, light.blue));
    }

    private static void assertToast(String text) {
        AppFixture.idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The parameters (unsigned) of each command sent with this opcode to this address. */
    private static List<List<Integer>> sent(int opcode, int address) {
        List<List<Integer>> sent = new ArrayList<>();
        for (MeshSimulator.Command c : MeshSimulator.commands()) {
            if (c.opcode == opcode && c.address == address) {
                List<Integer> values = new ArrayList<>();
                for (byte b : c.params) {
                    // b & 0xFF reads each byte as unsigned; for example, byte -111 becomes 145.
                    values.add(b & 0xFF);
                }
                sent.add(values);
            }
        }
        return sent;
    }

    private static String last(int opcode, int address) {
        List<List<Integer>> sent = sent(opcode, address);
        // Throws IndexOutOfBoundsException when nothing matched, which fails the test.
        return sent.get(sent.size() - 1).toString();
    }
}
