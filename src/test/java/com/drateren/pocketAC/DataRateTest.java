package com.drateren.pocketAC;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.idle;
import static com.drateren.pocketAC.AppTestSupport.keypad;
import static com.drateren.pocketAC.AppTestSupport.start;
import static com.drateren.pocketAC.AppTestSupport.started;
import static com.drateren.pocketAC.AppTestSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tools row 1: digital runtime, with DataFormatListv2 and DigitalFormatList. */
@RunWith(RobolectricTestRunner.class)
public class DataRateTest {

    private PocketAC activity;
    private ShadowActivity.IntentForResult request;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** PocketAC paused for the keypad or picker and resumed when it hands its result back. */
    private void resume() {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        idle();
    }

    private void type(int id, String value) {
        activity.findViewById(id).performClick();
        keypad(activity, started(activity), value);
        resume();
    }

    private <T extends Activity> T picker(int id, Class<T> cls) {
        activity.findViewById(id).performClick();
        idle();
        request = started(activity);
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        return AppTestSupport.open(cls, request.intent);
    }

    private void back(Activity picker) {
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        resume();
    }

    /** Picks {@code child} of {@code group} in the real DataFormatListv2. */
    private void format(int group, int child) {
        DataFormatListv2 list = picker(R.id.format, DataFormatListv2.class);
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        rows.expandGroup(group);
        int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        rows.performItemClick(null, flat, 0);
        back(list);
    }

    /** Picks row {@code row} of the real DigitalFormatList that field {@code id} opens. */
    private void row(int id, int row) {
        DigitalFormatList list = picker(id, DigitalFormatList.class);
        click((ListView) list.findViewById(R.id.listview), row);
        back(list);
    }

    @Test
    public void runtimeOfACardFromTypedValuesAndKeptOnReopen() {
        activity = start();
        tool(activity, 1);
        format(2, 3);
        row(R.id.rate, 2);
        type(R.id.fps, "25");
        type(R.id.data, "256");
        // 256000 MB / 0.918 MB per frame / 25 fps = 11154.7 s.
        assertEquals("ARRI ALEXA Mini ProRes HD", text(R.id.format));
        assertEquals("ProRes 422 HQ", text(R.id.rate));
        assertEquals("03:05:54.7", text(R.id.time_view));
        assertEquals("183.600 Mbps VBR", text(R.id.mbps));
        assertEquals("256.000", text(R.id.data));
        assertEquals(View.GONE, activity.findViewById(R.id.res).getVisibility());
        type(R.id.time_view, "3600");
        // One hour needs 3600 · 25 · 0.918 = 82620 MB.
        assertEquals("82.620", text(R.id.data));
        assertEquals("Gigabytes", text(R.id.data_label));
        tool(activity, 1);
        assertEquals("ProRes 422 HQ", text(R.id.rate));
        assertEquals("25.0", text(R.id.fps));
        assertEquals("01:00:00.0", text(R.id.time_view));
    }

    @Test
    public void redResolutionsOfferRatiosFromTheirLowest() {
        activity = start();
        tool(activity, 1);
        format(3, 0);
        assertEquals("RED EPIC DRAGON 6K", text(R.id.format));
        assertEquals("6K FF", text(R.id.res));
        assertEquals("5:1", text(R.id.rate));
        row(R.id.res, 2);
        // 5K FF is 27.648 MB a frame uncompressed, offered from 4:1; row 4 is 8:1.
        assertEquals("4:1", text(R.id.rate));
        row(R.id.rate, 4);
        assertEquals("8:1", text(R.id.rate));
        assertEquals("3.5 Megabytes per frame", text(R.id.data_per_frame));
        // 128000 MB / 3.456 / 23.98 fps.
        assertEquals("00:25:44.5", text(R.id.time_view));
        // RED ONE MX lists its REDCODE rates per resolution: REDCODE 42 is 1.75 MB a frame.
        format(3, 9);
        assertEquals("4.5K WS", text(R.id.res));
        assertEquals("REDCODE 42", text(R.id.rate));
        assertEquals("00:50:50.2", text(R.id.time_view));
        format(2, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.res).getVisibility());
        assertEquals("Uncompressed", text(R.id.rate));
    }

    @Test
    public void staticBitratesAndCustomCamerasFromSettings() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("customName2", "B Camera").putString("customDataRate2", "100").commit();
        activity = start();
        tool(activity, 1);
        format(4, 0);
        // 240 Mbps is 30 MB/s whatever the frame rate: 128000 MB last 4266.7 s.
        assertEquals("240.000 Mbps VBR", text(R.id.mbps));
        assertEquals("01:11:06.7", text(R.id.time_view));
        type(R.id.fps, "48");
        assertEquals("01:11:06.7", text(R.id.time_view));
        format(1, 1);
        // 100 Mbps at 23.98 fps is kept per frame, so 48 fps gives 128000 / (100 / 8 / 23.98) / 48 s.
        assertEquals("B Camera", text(R.id.format));
        assertEquals("CUSTOM", text(R.id.rate));
        assertEquals("01:25:15.7", text(R.id.time_view));
    }

    @Test
    public void formatListStarsAndSearches() {
        activity = start();
        tool(activity, 1);
        DataFormatListv2 list = picker(R.id.format, DataFormatListv2.class);
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.expandable_listview);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // The first RED row, EPIC DRAGON 6K (id 93); its star adds it to the Starred group.
        adapter.getChildView(3, 0, false, null, rows).findViewById(R.id.star).performClick();
        assertEquals(1, adapter.getChildrenCount(0));
        ((SearchView) list.findViewById(R.id.search)).setQuery("epic", false);
        // Starred matches by its shown title, RED by the full names of EPIC DRAGON, EPIC-W and EPIC MX.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(1));
        ReflectionHelpers.callInstanceMethod(Activity.class, list, "performDestroy");
        assertEquals("93,", RuntimeEnvironment.getApplication().getSharedPreferences("DataFormatListv2", 0).getString("starredv2", ""));
    }
}
