/*
 * Tests drive the light control screen, opened by long-pressing a tile on the home grid, with
 * synthetic touches. They then compare MeshSimulator's light state, the last command of a given
 * opcode and the screen's read-outs. Helpers turn intentions into gestures: ring converts an angle
 * on the colour ring to a touch point, centre presses the middle of the ring, slide maps a
 * position from 0 to 1 onto a bar, and touch sends a down and an up and then idles. Each test adds
 * lights of different type codes before launching, so the same gestures are checked on different
 * kinds of light.
 */
package com.braralor.Blueview.ui.fragment.devicedetails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.MeshSimulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The control screen of a light or a group (SecondActivity page 1), reached from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class LightControlTest {
    private Mesh mesh;

    @Before
    public void setUp() {
        AppFixture.reset();
        AppFixture.signIn();
        // Every test adds its lights to this local mesh before launching the home screen.
        mesh = AppFixture.useLocalMesh();
    }

    @Test
    public void ringColoursTheLightOnEachColourScreen() {
        MeshSimulator.Light rgbwc = AppFixture.addLight(mesh, 1, 0xA001);
        MeshSimulator.Light rgbw = AppFixture.addLight(mesh, 2, 0xA101);
        MeshSimulator.Light rgb = AppFixture.addLight(mesh, 3, 0xA301);
        MainActivity main = AppFixture.launchToMain();

        SecondActivity screen = open(main, "light-1").get();
        // 120 degrees from the top of the ring is pure green, so the light becomes 0, 255, 0.
        ring(screen.findViewById(R.id.custom_view_color_picker_view), 120);
        assertEquals(Arrays.asList(0, 255, 0), rgbOf(rgbwc));
        // The newest 0xE2 command is compared byte for byte.
        assertArrayEquals(new byte[]{9, 0, (byte) 255, 0, 0, 0, 0, 1, 7}, last(0xE2).params);
        // In colour mode all three read-outs are shown, and they match the light.
        assertEquals(Arrays.asList("0", "255", "0"), readouts(screen));

        // 240 degrees gives blue and 0 degrees gives red on the other two types.
        ring(open(main, "light-2").get().findViewById(R.id.custom_view_color_picker_view), 240);
        assertEquals(Arrays.asList(0, 0, 255), rgbOf(rgbw));
        ring(open(main, "light-3").get().findViewById(R.id.custom_view_color_picker_view), 0);
        assertEquals(Arrays.asList(255, 0, 0), rgbOf(rgb));
    }

    @Test
    public void ringSetsTheTemperatureInTemperatureModeAndOnTheWarmCoolScreen() {
        MeshSimulator.Light colour = AppFixture.addLight(mesh, 1, 0xA001);
        MeshSimulator.Light warmCool = AppFixture.addLight(mesh, 2, 0xA401);
        MainActivity main = AppFixture.launchToMain();

        SecondActivity screen = open(main, "light-1").get();
        // The temperature tab changes what the ring sets.
        screen.findViewById(R.id.layout_control_temperature).performClick();
        AppFixture.idle();
        ring(screen.findViewById(R.id.custom_view_color_picker_view), 90);
        // At 90 degrees warm and cold split almost evenly, 128 and 127, and only two read-outs
        // remain visible.
        assertEquals(Arrays.asList(128, 127), Arrays.asList(colour.warm, colour.cold));
        // In this mode the ninth parameter byte of the last 0xE2 command must be 0x18.
        assertEquals(0x18, last(0xE2).params[8]);
        assertEquals(Arrays.asList("128", "127"), readouts(screen));

        // The warm-cool light's own screen gives the same split at 90 degrees without a mode
        // change.
        ring(open(main, "light-2").get().findViewById(R.id.custom_view_color_picker_view), 90);
        assertEquals(Arrays.asList(128, 127), Arrays.asList(warmCool.warm, warmCool.cold));
    }

    @Test
    public void sliderStartsAtTheLightsBrightnessAndSetsIt() {
        // Four type codes share the loop, and every light starts at brightness 40.
        int[] types = {0xA001, 0xA301, 0xA401, 0xA501};
        List<MeshSimulator.Light> lights = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            lights.add(AppFixture.addLight(mesh, i + 1, types[i]));
            lights.get(i).brightness = 40;
        }
        MainActivity main = AppFixture.launchToMain();
        for (int i = 0; i < types.length; i++) {
            SecondActivity screen = open(main, "light-" + (i + 1)).get();
            View bar = screen.findViewById(R.id.csGrayLevel);
            // Brightness 40 must put the bar at 0.4; the message names the type in hex, so the
            // failing kind can be identified.
            assertEquals("type " + Integer.toHexString(types[i]), 0.4f, position(bar), 0.001f);
            slide(bar, 0.3f);
            // Sliding to 0.3 sets brightness 30, and the label then shows 30.
            assertEquals(30, lights.get(i).brightness);
            assertEquals("30", text(screen, R.id.current_brightness));
        }
    }

    @Test
    public void ringSwitchTurnsTheLightOffAndOn() {
        MeshSimulator.Light colour = AppFixture.addLight(mesh, 1, 0xA001);
        MeshSimulator.Light warmCool = AppFixture.addLight(mesh, 2, 0xA401);
        MainActivity main = AppFixture.launchToMain();

        View ring = open(main, "light-1").get().findViewById(R.id.custom_view_color_picker_view);
        // A touch at the centre switches the light off, and the newest 0xD0 command carries three
        // zero bytes; a second centre touch turns the light back on.
        centre(ring);
        assertFalse(colour.on);
        assertArrayEquals(new byte[]{0, 0, 0}, last(0xD0).params);
        centre(ring);
        assertTrue(colour.on);

        // The warm-cool screen's centre touch turns its light off too.
        centre(open(main, "light-2").get().findViewById(R.id.custom_view_color_picker_view));
        assertFalse(warmCool.on);
    }

    @Test
    public void presetSlotsAndWhiteButtonsSetTheLight() {
        MeshSimulator.Light colour = AppFixture.addLight(mesh, 1, 0xA001);
        MeshSimulator.Light warmCool = AppFixture.addLight(mesh, 2, 0xA401);
        MeshSimulator.Light single = AppFixture.addLight(mesh, 3, 0xA501);
        MainActivity main = AppFixture.launchToMain();

        SecondActivity screen = open(main, "light-1").get();
        // Slot 3 on the colour screen is yellow: 255, 255, 0.
        click(screen, R.id.iv_ctrl_3);
        assertEquals(Arrays.asList(255, 255, 0), rgbOf(colour));
        assertEquals(Arrays.asList("255", "255", "0"), readouts(screen));
        // The change-mode button sets full white, and in temperature mode its label reads All
        // bright.
        click(screen, R.id.change_mode);
        assertEquals(Arrays.asList(255, 255, 255), rgbOf(colour));
        click(screen, R.id.layout_control_temperature);
        assertEquals("All bright", text(screen, R.id.change_mode_text));
        // Slot 4 in temperature mode gives warm 102 and cold 153.
        click(screen, R.id.iv_ctrl_4);
        assertEquals(Arrays.asList(102, 153), Arrays.asList(colour.warm, colour.cold));

        // On the warm-cool screen, slot 8 sets both channels to 255.
        click(open(main, "light-2").get(), R.id.iv_ctrl_8);
        assertEquals(Arrays.asList(255, 255), Arrays.asList(warmCool.warm, warmCool.cold));

        // On the single-colour screen, slot 3 sets warm 255, cold 0 and brightness 50.
        click(open(main, "light-3").get(), R.id.iv_ctrl_3);
        assertEquals(Arrays.asList(255, 0, 50), Arrays.asList(single.warm, single.cold, single.brightness));
    }

    @Test
    public void editedPresetShowsOnItsSlotAndIsApplied() {
        MeshSimulator.Light colour = AppFixture.addLight(mesh, 1, 0xA001);
        MeshSimulator.Light single = AppFixture.addLight(mesh, 2, 0xA501);
        MainActivity main = AppFixture.launchToMain();

        ActivityController<SecondActivity> control = open(main, "light-1");
        // A long press on slot 1 must ask for editor page 16 with colour id 0 and lump type 6.
        ThirdContentActivity editor = edit(control.get(), 16, 0, 6);
        ((EditText) editor.findViewById(R.id.preset_name)).setText("Lime");
        ring(editor.findViewById(R.id.preset_ring), 120);
        // The ring at 120 degrees shows the preset as #00FF00.
        assertEquals("#00FF00", text(editor, R.id.preset_value));
        save(editor, control);
        // After saving, slot 1 shows the new name and applies the edited colour.
        assertEquals("Lime", text(control.get(), R.id.tv_ctrl_1));
        click(control.get(), R.id.iv_ctrl_1);
        assertEquals(Arrays.asList(0, 255, 0), rgbOf(colour));

        control = open(main, "light-2");
        // Slot 2 on the single-colour screen asks for page 18, colour id 1 and lump type 0, and
        // its level bar at 0.2 stores brightness 20.
        editor = edit(control.get(), 18, 1, 0);
        ((EditText) editor.findViewById(R.id.preset_name)).setText("Night");
        slide(editor.findViewById(R.id.preset_level), 0.2f);
        save(editor, control);
        assertEquals("Night", text(control.get(), R.id.tv_ctrl_2));
        click(control.get(), R.id.iv_ctrl_2);
        assertEquals(20, single.brightness);
    }

    @Test
    public void reportedStateUpdatesTheOpenScreen() {
        MeshSimulator.Light light = AppFixture.addLight(mesh, 1, 0xA001);
        // With red and green at zero the light is pure blue, so the ring opens with its private
        // hue at 240 degrees.
        light.red = 0;
        light.green = 0;
        MainActivity main = AppFixture.launchToMain();
        SecondActivity screen = open(main, "light-1").get();
        assertEquals(240f, (float) ReflectionHelpers.getField(screen.findViewById(R.id.custom_view_color_picker_view), "mHue"), 0.5f);

        light.brightness = 30;
        // After a status report the open screen shows brightness 30, and the bar moves to 0.3.
        report();
        assertEquals("30", text(screen, R.id.current_brightness));
        assertEquals(0.3f, position(screen.findViewById(R.id.csGrayLevel)), 0.001f);
        light.brightness = 3;
        // A low reported brightness of 3 is shown as text, while the bar sits at 0.
        report();
        assertEquals("3", text(screen, R.id.current_brightness));
        assertEquals(0f, position(screen.findViewById(R.id.csGrayLevel)), 0.001f);
    }

    @Test
    public void interactionTabListsTheLightsFunctions() {
        AppFixture.addLight(mesh, 1, 0xA401);
        SecondActivity screen = open(AppFixture.launchToMain(), "light-1").get();
        click(screen, R.id.layout_control_interaction);
        List<String> texts = AppFixture.texts(screen.findViewById(R.id.more_function_list));
        // The interaction tab of a warm-cool light lists exactly these three functions, in this
        // order.
        assertEquals(Arrays.asList("Breathing", "Day and night", "Alarms"), texts);
    }

    @Test
    public void allDevicesControlColoursEveryLight() {
        MeshSimulator.Light one = AppFixture.addLight(mesh, 1, 0xA001);
        MeshSimulator.Light two = AppFixture.addLight(mesh, 2, 0xA301);
        MainActivity main = AppFixture.launchToMain();
        // The home screen's group control opens the All devices screen.
        main.findViewById(R.id.group_ctrl).performClick();
        SecondActivity screen = next(main, SecondActivity.class).get();
        assertEquals("All devices", text(screen, R.id.tv_tab_dev_name));
        ring(screen.findViewById(R.id.custom_view_color_picker_view), 240);
        // The ring command goes to address 0xFFFF, the address report() also uses, and both lights
        // turn blue.
        assertEquals(0xFFFF, last(0xE2).address);
        assertEquals(Arrays.asList(0, 0, 255), rgbOf(one));
        assertEquals(Arrays.asList(0, 0, 255), rgbOf(two));
    }

    /** The mesh reports the lights' status, as it does when a light changes. */
    private static void report() {
        // Sends a 0xDA packet with no payload to 0xFFFF, then idles half a second so the screen
        // can handle it.
        MeshSimulator.send((byte) 0xDA, 0xFFFF, new byte[0]);
        AppFixture.idle(500);
    }

    /** Long-presses the light's tile on the home grid. */
    private static ActivityController<SecondActivity> open(MainActivity main, String name) {
        // Returns the controller of the SecondActivity that the long press starts, after half a
        // second of idling.
        AppFixture.longPressItem(main.getWindow().getDecorView(), name);
        return next(main, SecondActivity.class);
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Follows the started activity and idles 500 ms so its setup and first updates finish
        // before it is used.
        ActivityController<T> controller = AppFixture.following(from, cls);
        AppFixture.idle(500);
        return controller;
    }

    /** Long-presses a preset slot and opens the editor it asks for. */
    private static ThirdContentActivity edit(SecondActivity screen, int page, int colorId, int lumpType) {
        // colorId 0 picks slot 1, and any other value picks slot 2.
        View slot = screen.findViewById(colorId == 0 ? R.id.iv_ctrl_1 : R.id.iv_ctrl_2);
        slot.performLongClick();
        // peek leaves the intent queued, so next() can still follow it after its extras are
        // checked; a missing extra reads as -1.
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals(Arrays.asList(page, colorId, lumpType), Arrays.asList(intent.getIntExtra("page_type", -1),
                intent.getIntExtra("color_id", -1), intent.getIntExtra("color_lump_type", -1)));
        return next(screen, ThirdContentActivity.class).get();
    }

    private static void save(ThirdContentActivity editor, ActivityController<SecondActivity> control) {
        // Saving must finish the editor, and pausing then resuming the control screen lets it show
        // the saved preset before the idle.
        editor.findViewById(R.id.preset_save).performClick();
        assertTrue(editor.isFinishing());
        control.pause().resume();
        AppFixture.idle();
    }

    private static void ring(View ring, double degrees) {
        // The touch lands at 82% of half the smaller side, with degrees running clockwise from the
        // top. For a 200 by 200 view r is 82, so 90 degrees touches (182, 100) and 0 degrees
        // touches (100, 18).
        float r = Math.min(ring.getWidth(), ring.getHeight()) / 2f * 0.82f;
        double a = Math.toRadians(degrees);
        touch(ring, ring.getWidth() / 2f + r * (float) Math.sin(a), ring.getHeight() / 2f - r * (float) Math.cos(a));
    }

    private static void centre(View ring) {
        // The middle of the view, where the ring's on-off switch is pressed.
        touch(ring, ring.getWidth() / 2f, ring.getHeight() / 2f);
    }

    private static void slide(View bar, float position) {
        // The bar's ends take half its height, so position 0 maps to x = r and position 1 to width
        // minus r. A 300 by 40 bar gives r = 20, and position 0.3 lands at x = 20 + 260 * 0.3 =
        // 98.
        float r = bar.getHeight() / 2f;
        touch(bar, r + (bar.getWidth() - 2 * r) * position, r);
    }

    private static void touch(View view, float x, float y) {
        // Down and up share one time and one point with no move between them, and idling 500 ms
        // lets the resulting commands reach the simulator.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        AppFixture.idle(500);
    }

    private static void click(Activity screen, int id) {
        // Clicks and then idles 500 ms so the resulting command is applied.
        screen.findViewById(id).performClick();
        AppFixture.idle(500);
    }

    private static float position(View bar) {
        // Reads the bar's private mPosition field by reflection, on the same 0 to 1 scale that
        // slide() aims at.
        return ReflectionHelpers.getField(bar, "mPosition");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The colour read-outs that are shown. */
    private static List<String> readouts(Activity screen) {
        // Collects only the visible values of the three read-outs, so colour mode yields three
        // entries and temperature mode yields two.
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.one_params_values, R.id.two_params_values, R.id.three_params_values}) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(text(screen, id));
            }
        }
        return shown;
    }

    private static List<Integer> rgbOf(MeshSimulator.Light light) {
        return Arrays.asList(light.red, light.green, light.blue);
    }

    private static MeshSimulator.Command last(int opcode) {
        // Searches the sent commands newest first and fails, naming the opcode in hex, when none
        // matches.
        List<MeshSimulator.Command> sent = MeshSimulator.commands();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).opcode == opcode) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no command " + Integer.toHexString(opcode));
    }
}
