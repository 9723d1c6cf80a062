/*
 * Robolectric tests of the search page. setUp stores three known lights and one group in a
 * signed-in cloud mesh, launches the app to the home screen and opens search from the search icon
 * in the home list. The helpers read the result rows, type into the search box and press a row's
 * buttons, returning the intent that press started.
 */
package com.braralor.Blueview.ui.activity;

import static com.braralor.Blueview.ui.activity.MainActivityTest.item;
import static com.braralor.Blueview.ui.activity.MainActivityTest.knownLight;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.braralor.Blueview.AppFixture;
import com.braralor.Blueview.R;
import com.braralor.Blueview.model.Mesh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupBean;
import unnamed.GroupStorage;

/**
 * The search page (page 1), opened from the home list's search icon.
 */
@RunWith(RobolectricTestRunner.class)
public class FifthActivityTest {

    private FifthActivity search;

    @Before
    public void setUp() {
        Mesh mesh = AppFixture.cloudHome();
        knownLight(mesh, 1, 0xA001, "Desk");
        knownLight(mesh, 2, 0xA001, "卧室");
        // Four entries are stored but three rows are expected at first; Desk, 卧室 and 客厅 are each
        // found later, so the offline Hall is the one left out.
        knownLight(mesh, 3, 0xA001, "Hall").online = false;
        GroupStorage.getInstance().loadGroups(mesh.netId);
        GroupBean group = new GroupBean();
        group.localId = 0x8011;
        group.groupName = "客厅";
        GroupStorage.getInstance().add(group);
        MainActivity main = AppFixture.launchToMain();
        RecyclerView list = main.findViewById(R.id.show_data);
        // findViewHolderForAdapterPosition returns null for an unbound position, so this relies on
        // the row being laid out once launch has idled.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_search).performClick();
        search = AppFixture.follow(main, FifthActivity.class);
    }

    private List<String> results() {
        RecyclerView results = search.findViewById(R.id.show_search_data);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            // Only the first visible text of each row is kept, and that is the name the assertions
            // compare; rows the RecyclerView has not laid out are not counted.
            names.add(AppFixture.texts(results.getChildAt(i)).get(0));
        }
        return names;
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.main_search)).setText(text);
        AppFixture.idle();
    }

    private Intent press(String row, int id) {
        item((RecyclerView) search.findViewById(R.id.show_search_data), row).findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each press sees
        // only the activity it started.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void typedTextFiltersByNameOrPinyinAndClearRestores() {
        assertEquals(3, results().size());
        type("wo");
        // "wo" appears in no name, so 卧室 can only match through its pinyin.
        assertEquals("[卧室]", results().toString());
        type("Des");
        assertEquals("[Desk]", results().toString());
        // The clear button shows while the box has text; pressing it empties the box, brings back
        // all three rows and hides the button.
        assertEquals(View.VISIBLE, search.findViewById(R.id.clear_data).getVisibility());
        search.findViewById(R.id.clear_data).performClick();
        AppFixture.idle();
        assertEquals(3, results().size());
        assertEquals(View.GONE, search.findViewById(R.id.clear_data).getVisibility());
    }

    @Test
    public void controlAndManageOpenTheDeviceAndGroupPages() {
        Intent control = press("Desk", R.id.control);
        assertEquals(SecondActivity.class.getName(), control.getComponent().getClassName());
        // Control passes page_type 1 with the row's mesh address, and the group row passes its
        // localId 0x8011 in that same extra, so devices and groups share one key.
        assertEquals(1, control.getIntExtra("page_type", 0));
        assertEquals(1, control.getIntExtra("mesh_address", 0));
        Intent manage = press("Desk", R.id.manage);
        assertEquals(FourActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(2, manage.getIntExtra("page_type", 0));
        Intent group = press("客厅", R.id.control);
        assertEquals(SecondActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(0x8011, group.getIntExtra("mesh_address", 0));
        Intent members = press("客厅", R.id.manage);
        assertEquals(2, members.getIntExtra("page_type", 0));
        assertEquals(0x8011, members.getIntExtra("mesh_address", 0));
    }
}
