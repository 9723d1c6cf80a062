/*
 * Plain JUnit checks under Robolectric, one rule per test, that need no screen. Only the last test
 * resets the app, signs in and launches the home screen. The scheduler test runs on the simulated
 * clock advanced by AppFixture.idle. Commands are read back from MeshSimulator, which is cleared
 * before the calls under test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.SparseArray;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.model.Mesh;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.MeshSimulator;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules the jobs rest on that the screens do not show: colour conversions, free addresses, mesh
 * credentials, the online-status frame, repeating tasks and the day/night frames of a new light.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void rgbToHsbAndBackGiveTheSameColour() {
        // Round trip for five colours, including white and black, where hue and saturation are
        // degenerate.
        for (int rgb : new int[]{0xFF0000, 0x00FF80, 0x336699, 0xFFFFFF, 0x000000}) {
            float[] hsb = AlarmUtils.rgbToHsb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
            // HsbToRgb returns an opaque colour, so the expected value has its alpha set to 0xFF.
            assertEquals(0xFF000000 | rgb, new HsbConverter.HsbToRgb(hsb[0], hsb[1], hsb[2]).toRgb());
        }
        // Pure green gives hue 120 with saturation and brightness 1, which shows hue in degrees
        // and the other two as fractions.
        assertEquals(Arrays.asList(120f, 1f, 1f), asList(AlarmUtils.rgbToHsb(0, 255, 0)));
    }

    /**
     * Boxes the floats so List.equals can compare them with Arrays.asList.
     */
    private static List<Float> asList(float[] values) {
        List<Float> list = new ArrayList<>();
        for (float value : values) {
            list.add(value);
        }
        return list;
    }

    @Test
    public void aNewLightGetsTheLowestFreeAddress() {
        SparseArray<DeviceInfo2> devices = new SparseArray<>();
        devices.put(1, new DeviceInfo2());
        devices.put(3, new DeviceInfo2());
        // With addresses 1 and 3 taken the result is 2, not 0, so 0 is never handed out.
        assertEquals(2, AlarmUtils.findFreeAddress(devices));
    }

    @Test
    public void meshPasswordFollowsFromTheNameAndTheFactoryMeshKeepsItsOwn() {
        // A generated local name is "V1" followed by 10 digits or capital letters.
        assertTrue(MeshNameGenerator.generateLocalName().matches("V1[0-9A-Z]{10}"));
        assertEquals("3e54fc04", MeshNameGenerator.generatePassword("V1ABCDEFGHIJ"));
        // The password depends only on the name, so the expected values are fixed; the "Fulife"
        // name gets a shorter password.
        assertEquals("2846", MeshNameGenerator.generatePassword("Fulife"));
    }

    @Test
    public void onlineStatusFrameGivesEachLightItsState() {
        byte[] frame = {(byte) 200, 1, 60, 0, 2, 1, 0, 0, 3, 0, 0, 0, 9};
        List<OnlineStatusList.OnlineStatus> list = new LightEvent(LightEvent.EVENT_ONLINE_STATUS, new NotificationInfo(0, frame)).getData();
        // The assertions expect three entries: the first with address 200 and brightness 60, and
        // the states ON, OFF and OFFLINE in order.
        assertEquals(3, list.size());
        assertEquals(Arrays.asList(200, 60), Arrays.asList(list.get(0).address, list.get(0).brightness));
        assertEquals(Arrays.asList(ConnectionStatus.ON, ConnectionStatus.OFF, ConnectionStatus.OFFLINE),
                Arrays.asList(list.get(0).connectionStatus, list.get(1).connectionStatus, list.get(2).connectionStatus));
    }

    @Test
    public void repeatingTaskRunsEachPeriodUntilItCancelsItself() {
        final DelayedTaskScheduler scheduler = DelayedTaskScheduler.getInstance();
        final int[] runs = {0};
        Runnable countdown = new Runnable() {
            @Override
            public void run() {
                // The task cancels itself on its third run.
                if (++runs[0] == 3) {
                    scheduler.cancel(this);
                }
            }
        };
        scheduler.postDelayed(countdown, 1000, 0);
        // Posting the same runnable a second time does not add a second run; one idle() gives one
        // run, not two.
        scheduler.postDelayed(countdown, 1000, 0);
        AppFixture.idle();
        assertEquals(1, runs[0]);
        AppFixture.idle(1000);
        assertEquals(2, runs[0]);
        // After the third run at 2000 ms the task is cancelled, so the remaining 4000 ms add
        // nothing.
        AppFixture.idle(5000);
        assertEquals(3, runs[0]);
        scheduler.postDelayed(countdown, 1000, 500);
        // Cancelling before the 500 ms delay is up means the task never runs.
        scheduler.cancel(countdown);
        AppFixture.idle(2000);
        assertEquals(3, runs[0]);
    }

    @Test
    public void aNewLightGetsTheMeshDayAndNightAndLosesThemAgain() {
        AppFixture.reset();
        AppFixture.signIn();
        Mesh mesh = AppFixture.useLocalMesh();
        MeshSimulator.Light light = AppFixture.addLight(mesh, 1, 0xA001);
        AppFixture.launchToMain();
        DeviceStateBean schedule = new DeviceStateBean();
        schedule.hue = 7;
        schedule.saturation = 30;
        schedule.brightness = 2;
        schedule.powerOn = true;
        schedule.colorTemperature = 22;
        schedule.mode = 15;
        schedule.scene = 1;
        schedule.enabled = true;
        MeshAppState.getInstance().getCurrentMesh().mDayNightBean = schedule;
        // Clears earlier traffic so that only the two calls below are counted.
        MeshSimulator.commands().clear();
        DayNightCommands.applyDeviceSchedule(light.meshAddress);
        DayNightCommands.clearDeviceSchedule(light.meshAddress);
        // Waits 1000 ms so that the queued commands reach the simulator.
        AppFixture.idle(1000);
        List<String> sent = new ArrayList<>();
        for (MeshSimulator.Command command : MeshSimulator.commands()) {
            sent.add(Integer.toHexString(command.opcode) + " " + command.address + " " + Arrays.toString(command.params));
        }
        // Apply sends two opcode e6 frames to address 1, carrying 7, 30, 2 and 22, 15, 1 from the
        // bean; clear sends both frame kinds with 0.
        assertEquals(Arrays.asList("e6 1 [1, 1, 7, 30, 2]", "e6 1 [2, 1, 22, 15, 1]", "e6 1 [1, 0]", "e6 1 [2, 0]"), sent);
    }
}
