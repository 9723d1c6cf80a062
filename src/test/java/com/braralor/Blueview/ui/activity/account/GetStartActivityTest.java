/*
 * Checks that a signed-in user with no networks passes GetStartActivity to MainActivity, with one
 * cloud mesh and one local mesh created, stored and the local one made current.
 */
package com.braralor.Blueview.ui.activity.account;

import static org.junit.Assert.assertEquals;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.activity.MainActivity;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import unnamed.AccountInfoStore;
import unnamed.AlarmDataStore;
import unnamed.MeshAppState;
import unnamed.MeshNameGenerator;

@RunWith(RobolectricTestRunner.class)
public class GetStartActivityTest {

    @Before
    public void setUp() {
        AppFixture.reset();
    }

    @Test
    public void createsTheFirstNetworksAndOpensMainOnTheLocalOne() {
        AppFixture.signIn();
        GetStartActivity getStart = AppFixture.startApp(GetStartActivity.class).get();
        AppFixture.follow(getStart, MainActivity.class);

        List<BlueMeshBean> cloud = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
        assertEquals(1, cloud.size());
        String netId = cloud.get(0).getMeshId();
        // The one cloud mesh's id is kept as the account's net id.
        assertEquals(netId, AccountInfoStore.getNetId());
        Map<String, Mesh> stored = AlarmDataStore.getInstance().loadMeshes();
        Mesh home = stored.get(netId);
        assertEquals("My Home", home.netName);
        // The cloud mesh's password is derived from its local name by MeshNameGenerator.
        assertEquals(MeshNameGenerator.generatePassword(home.localName), home.password);
        Mesh local = stored.get("local_net_id");
        assertEquals("Fulife 2846", local.localName + " " + local.password);
        assertEquals("local_net_id", MeshAppState.getInstance().getCurrentMesh().netId);
        // The local mesh is current both in MeshAppState and in the account store.
        assertEquals("local_net_id", AccountInfoStore.getCurrentNetId());
    }
}
