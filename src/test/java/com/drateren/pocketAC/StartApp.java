/*
 * Launches PocketAC under Robolectric with a launcher intent, then prints its title and the tree
 * of visible views below the window's decor view, one line per view, indented two spaces per
 * level. main runs the single test through JUnitCore, so the class works as a command-line program
 * whose exit code tells whether the launch succeeded.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its launcher does, under Robolectric (its host here), and prints the first screen's
 * visible views. Run with {@code mvn -q -B test-compile exec:exec}; Surefire does not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore lets the runner named in @RunWith build the Robolectric
        // environment first; calling start directly would skip it.
        Result result = new JUnitCore().run(StartApp.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // Exit status is 0 only when every test passed, so a calling script can detect a failed
        // launch.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the first screen is laid out before anything is printed.
        PocketAC activity = Robolectric.buildActivity(PocketAC.class, launcher).setup().get();
        // Runs work posted to the main looper during start-up, so views it adds are in the printed
        // tree.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Ids with no resource entry, such as ones generated at runtime, throw here; the catch
            // prints the raw number instead.
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        // Buttons and edit fields are TextViews too, so their labels are printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
