/*
 * Checks that each fragment row of the navigation drawer shows its fragment, and that each of the
 * 15 rows of the Tools list opens something. The rows array lines up with drawer positions, with
 * null marking the rows that are skipped. Before each tool click, drawer row 0 is chosen again so
 * the Tools list is back on screen.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.drateren.pocketAC.AppTestSupport.click;
import static com.drateren.pocketAC.AppTestSupport.drawer;
import static com.drateren.pocketAC.AppTestSupport.open;
import static com.drateren.pocketAC.AppTestSupport.shown;
import static com.drateren.pocketAC.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void everyDrawerRowAndToolOpens() {
        PocketAC activity = start();
        assertTrue(shown(activity) instanceof CalculatorListFragment);
        // The index is the drawer position; positions 2 and 7 have no fragment and are not
        // clicked.
        Class<?>[] rows = {CalculatorListFragment.class, ProductionListFragment.class, null,
                CameraListFragment.class, FilmStockListFragment.class, FilterListFragment.class,
                LensReferenceFragment.class, null, AboutFragment.class};
        for (int row = 0; row < rows.length; row++) {
            if (rows[row] != null) {
                drawer(activity, row);
                assertEquals(rows[row], shown(activity).getClass());
            }
        }
        ListView tools;
        for (int row = 0; row < 15; row++) {
            drawer(activity, 0);
            tools = (ListView) activity.findViewById(R.id.calclist);
            assertEquals(15, tools.getCount());
            click(tools, row);
            // Read after every click so that an intent started by one row is not mistaken for a
            // later row's.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (row == 7 || row == 9) {
                // Focus chart and the slate are activities of their own.
                assertNotNull(open(next));
            } else {
                // Any fragment other than the Tools list passes; the exact class for each tool is
                // not checked.
                assertTrue(shown(activity) != null && !(shown(activity) instanceof CalculatorListFragment));
            }
        }
    }
}
