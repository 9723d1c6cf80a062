/*
 * Robolectric tests of the voice page, which drives speech recognition and sends light commands
 * from recognised phrases. setUp registers a recognition service, grants RECORD_AUDIO and sets
 * language value 2. It stores two lights named "卧室灯" and "卧室灯2", puts light 1 in group 0x8011
 * named "客厅", and opens the voice page. listen clicks the mic and returns the latest shadow
 * SpeechRecognizer, and tests fire its callbacks by hand. say waits 500 ms so that commands reach
 * MeshSimulator before they are counted. Commands are checked through the simulated lights' state
 * and the size of the command list.
 */
package com.braralor.Blueview.ui.fragment.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.SecondActivity;
import com.braralor.Blueview.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.MeshSimulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AlarmUtils;
import unnamed.GroupBean;
import unnamed.GroupStorage;
import unnamed.LanguageConfig;
import unnamed.VoiceRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceFragmentTest {
    private Application app;
    private SecondActivity settings;
    private ThirdContentActivity page;
    private View mic;
    private View wave;

    @Before
    public void setUp() {
        AppFixture.reset();
        // Releases the VoiceRecognizer singleton so that a recognizer left by an earlier test is
        // not reused.
        VoiceRecognizer.getInstance().release();
        app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // A service that answers the RecognitionService interface must be installed for a
        // SpeechRecognizer to be created under Robolectric.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The voice row shows in Chinese only.
        AlarmUtils.putInt(LanguageConfig.KEY, LanguageConfig.NAME, 2);
        AppFixture.signIn();
        Mesh mesh = AppFixture.useLocalMesh();
        AppFixture.storeDevice(mesh, 1, 0xA001, "卧室灯");
        AppFixture.storeDevice(mesh, 2, 0xA001, "卧室灯2");
        // Light 1 joins group 0x8011, the same value as the group's localId set below, so a phrase
        // naming "客厅" reaches only that light.
        AppFixture.addLight(mesh, 1, 0xA001).groups.add(0x8011);
        AppFixture.addLight(mesh, 2, 0xA001);
        GroupBean livingRoom = new GroupBean();
        livingRoom.groupName = "客厅";
        livingRoom.localId = 0x8011;
        livingRoom.deviceAddresses = new SparseArray<>();
        // Loads the groups of this mesh before adding, so the new group is stored under this
        // netId.
        GroupStorage.getInstance().loadGroups(mesh.netId);
        GroupStorage.getInstance().add(livingRoom);
        settings = SettingsPages.openSettings(AppFixture.launchToMain());
        openVoicePage();
    }

    /**
     * mic and wave are cached per page; they must be fetched again each time the page is reopened.
     */
    private void openVoicePage() {
        page = SettingsPages.openRow(settings, R.id.rl_voice_mode);
        mic = page.findViewById(R.id.change_voice_mode);
        wave = page.findViewById(R.id.volume_move_wave);
    }

    /** Back to the settings page, the voice switch there, and the voice page again. */
    private void flipVoiceSwitch() {
        page.finish();
        settings.findViewById(R.id.voice_switch).performClick();
        openVoicePage();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String saved(String key) {
        // Reads the "voice_data" preferences, where the page keeps the device list and the last
        // result.
        return app.getSharedPreferences("voice_data", Context.MODE_PRIVATE).getString(key, null);
    }

    private SpeechRecognizer listen() {
        mic.performClick();
        AppFixture.idle();
        // Clicking the mic starts listening at once and shows the wave before any callback fires.
        assertEquals(View.VISIBLE, wave.getVisibility());
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    @Test
    public void listensAndShowsAndSavesWhatWasSaid() {
        // The saved device list spells the stored name "卧室灯2" with "二", and the phrases below use
        // that form.
        assertTrue(saved("device_info"), saved("device_info").contains("卧室灯二"));
        SpeechRecognizer recognizer = listen();
        // Beginning of speech is fed straight to the VoiceRecognizer singleton; it shows the
        // listening title and hides the mic.
        VoiceRecognizer.getInstance().onBeginningOfSpeech();
        assertEquals("正在倾听...", text(R.id.show_title_reminder));
        assertEquals(View.GONE, mic.getVisibility());
        shadowOf(recognizer).triggerOnRmsChanged(4f);
        shadowOf(recognizer).triggerOnEndOfSpeech();
        // End of speech hides the wave even before any result arrives.
        assertEquals(View.GONE, wave.getVisibility());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("打开客厅的灯")));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("打开客厅的灯", text(R.id.show_text_content));
        // The recognised text is shown on the page and also saved under "result".
        assertEquals("打开客厅的灯", saved("result"));
        assertEquals(View.VISIBLE, mic.getVisibility());
    }

    /**
     * Speaks one phrase: it listens, fires a single result, waits 500 ms for commands and checks
     * that the phrase is shown.
     */
    private void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        shadowOf(listen()).triggerOnResults(results);
        AppFixture.idle(500);
        assertEquals(text, text(R.id.show_text_content));
    }

    @Test
    public void aPhraseSwitchesOrColoursTheLongestNameItHolds() {
        MeshSimulator.Light bedroom = MeshSimulator.lights().get(0);
        MeshSimulator.Light bedroom2 = MeshSimulator.lights().get(1);
        // "关闭卧室灯二" turns off only light 2, because the longer name "卧室灯二" wins over "卧室灯", which
        // it also contains.
        say("关闭卧室灯二");
        assertTrue(bedroom.on);
        assertFalse(bedroom2.on);
        say("打开卧室灯二");
        assertTrue(bedroom2.on);
        // The group name "客厅" colours only its member light 1 red; light 2 is not in the group and
        // keeps green at 255.
        say("把客厅调成红色");
        assertArrayEquals(new int[]{255, 0, 0}, new int[]{bedroom.red, bedroom.green, bedroom.blue});
        assertEquals(255, bedroom2.green);
        // The command count is taken here so that later phrases can be shown to send nothing.
        int sent = MeshSimulator.commands().size();
        say("打开厨房的灯");
        // An unknown room name and a phrase without an action both send no command.
        say("卧室灯二");
        assertEquals(sent, MeshSimulator.commands().size());
        // Voice is switched off on the settings page; the phrase is then shown but sends no
        // command, and light 2 stays on.
        flipVoiceSwitch();
        say("关闭卧室灯二");
        assertEquals(sent, MeshSimulator.commands().size());
        assertTrue(bedroom2.on);
        flipVoiceSwitch();
        // After voice is switched back on, the same phrase turns light 2 off.
        say("关闭卧室灯二");
        assertFalse(bedroom2.on);
    }

    @Test
    public void noSpeechAndErrorsBringBackTheMic() {
        // A speech timeout shows the no-speech prompt with an example phrase, hides the wave and
        // brings back the mic.
        shadowOf(listen()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertTrue(text(R.id.show_title_reminder).startsWith("您好像没有说话"));
        assertTrue(text(R.id.show_text_content).startsWith("打开厨房的灯"));
        assertEquals(View.GONE, wave.getVisibility());
        assertEquals(View.VISIBLE, mic.getVisibility());
        shadowOf(listen()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        AppFixture.idle();
        // A network error shows a Chinese toast and also restores the mic.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wave.getVisibility());
        assertEquals(View.VISIBLE, mic.getVisibility());
    }
}
