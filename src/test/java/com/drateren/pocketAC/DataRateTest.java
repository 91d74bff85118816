package com.drateren.pocketAC;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drateren.pocketAC.AppTestSupport.destroy;
import static com.drateren.pocketAC.AppTestSupport.enter;
import static com.drateren.pocketAC.AppTestSupport.pick;
import static com.drateren.pocketAC.AppTestSupport.picker;
import static com.drateren.pocketAC.AppTestSupport.preferences;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.text;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tools row 1: digital runtime, with DataFormatListv2 and DigitalFormatList. */
@RunWith(RobolectricTestRunner.class)
public class DataRateTest {

    /** Picks {@code child} of {@code group} in the real DataFormatListv2. */
    private static void format(PocketAC activity, int group, int child) {
        pick(activity, picker(activity, R.id.format, DataFormatListv2.class), group, child);
    }

    @Test
    public void runtimeOfACardFromTypedValuesAndKeptOnReopen() {
        PocketAC activity = start();
        tool(activity, 1);
        format(activity, 2, 3);
        pick(activity, R.id.rate, DigitalFormatList.class, 2);
        enter(activity, R.id.fps, "25");
        enter(activity, R.id.data, "256");
        // 256000 MB / 0.918 MB per frame / 25 fps = 11154.7 s.
        assertEquals("ARRI ALEXA Mini ProRes HD", text(activity, R.id.format));
        assertEquals("ProRes 422 HQ", text(activity, R.id.rate));
        assertEquals("03:05:54.7", text(activity, R.id.time_view));
        assertEquals("183.600 Mbps VBR", text(activity, R.id.mbps));
        assertEquals("256.000", text(activity, R.id.data));
        assertEquals(View.GONE, activity.findViewById(R.id.res).getVisibility());
        enter(activity, R.id.time_view, "3600");
        // One hour needs 3600 · 25 · 0.918 = 82620 MB.
        assertEquals("82.620", text(activity, R.id.data));
        assertEquals("Gigabytes", text(activity, R.id.data_label));
        tool(activity, 1);
        assertEquals("ProRes 422 HQ", text(activity, R.id.rate));
        assertEquals("25.0", text(activity, R.id.fps));
        assertEquals("01:00:00.0", text(activity, R.id.time_view));
    }

    @Test
    public void redResolutionsOfferRatiosFromTheirLowest() {
        PocketAC activity = start();
        tool(activity, 1);
        format(activity, 3, 0);
        assertEquals("RED EPIC DRAGON 6K", text(activity, R.id.format));
        assertEquals("6K FF", text(activity, R.id.res));
        assertEquals("5:1", text(activity, R.id.rate));
        pick(activity, R.id.res, DigitalFormatList.class, 2);
        // 5K FF is 27.648 MB a frame uncompressed, offered from 4:1; row 4 is 8:1.
        assertEquals("4:1", text(activity, R.id.rate));
        pick(activity, R.id.rate, DigitalFormatList.class, 4);
        assertEquals("8:1", text(activity, R.id.rate));
        assertEquals("3.5 Megabytes per frame", text(activity, R.id.data_per_frame));
        // 128000 MB / 3.456 / 23.98 fps.
        assertEquals("00:25:44.5", text(activity, R.id.time_view));
        // RED ONE MX lists its REDCODE rates per resolution: REDCODE 42 is 1.75 MB a frame.
        format(activity, 3, 9);
        assertEquals("4.5K WS", text(activity, R.id.res));
        assertEquals("REDCODE 42", text(activity, R.id.rate));
        assertEquals("00:50:50.2", text(activity, R.id.time_view));
        format(activity, 2, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.res).getVisibility());
        assertEquals("Uncompressed", text(activity, R.id.rate));
    }

    @Test
    public void staticBitratesAndCustomCamerasFromSettings() {
        // Custom camera 3's rate is not a number; it falls back to the default instead of stopping the screen.
        preferences().putString("customName2", "B Camera").putString("customDataRate2", "100")
                .putString("customDataRate3", "fast").commit();
        PocketAC activity = start();
        tool(activity, 1);
        format(activity, 4, 0);
        // 240 Mbps is 30 MB/s whatever the frame rate: 128000 MB last 4266.7 s.
        assertEquals("240.000 Mbps VBR", text(activity, R.id.mbps));
        assertEquals("01:11:06.7", text(activity, R.id.time_view));
        enter(activity, R.id.fps, "48");
        assertEquals("01:11:06.7", text(activity, R.id.time_view));
        format(activity, 1, 1);
        // 100 Mbps at 23.98 fps is kept per frame, so 48 fps gives 128000 / (100 / 8 / 23.98) / 48 s.
        assertEquals("B Camera", text(activity, R.id.format));
        assertEquals("CUSTOM", text(activity, R.id.rate));
        assertEquals("01:25:15.7", text(activity, R.id.time_view));
    }

    @Test
    public void formatListStarsAndSearches() {
        PocketAC activity = start();
        tool(activity, 1);
        DataFormatListv2 list = picker(activity, R.id.format, DataFormatListv2.class);
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // The first RED row, EPIC DRAGON 6K (id 93); its star adds it to the Starred group.
        adapter.getChildView(3, 0, false, null, rows).findViewById(R.id.star).performClick();
        assertEquals(1, adapter.getChildrenCount(0));
        ((SearchView) list.findViewById(R.id.search)).setQuery("epic", false);
        // Starred matches by its shown title, RED by the full names of EPIC DRAGON, EPIC-W and EPIC MX.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(1));
        assertTrue(rows.isGroupExpanded(0) && rows.isGroupExpanded(1));
        destroy(list);
        assertEquals("93,", RuntimeEnvironment.getApplication().getSharedPreferences("DataFormatListv2", 0).getString("starredv2", ""));
    }
}
