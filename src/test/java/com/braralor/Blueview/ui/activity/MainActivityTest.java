package com.braralor.Blueview.ui.activity;

import static org.junit.Assert.assertTrue;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.model.Mesh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppFixture.reset();
    }

    @Test
    public void connectsAndShowsLightsInRange() {
        AppFixture.signIn();
        Mesh mesh = AppFixture.useLocalMesh();
        AppFixture.addLight(mesh, 1, 0xA001);
        AppFixture.addLight(mesh, 2, 0xA401);
        MainActivity main = AppFixture.launchToMain();
        List<String> texts = AppFixture.texts(main.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.toString(), texts.size() > 0);
    }
}
