/*
 * Shared steps for the screen tests. The usual path is launchMain, then tapGrid, then follow:
 * follow takes the intent the previous screen started, checks that it targets the expected class,
 * and builds that activity from the same intent so its extras arrive. idle and waitFor run queued
 * main-looper work so that delayed UI steps take place.
 */
package cn.callalin.jxydt.android;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Setting;
import cn.callalin.jxydt.android.utils.MiscUtils;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Shared steps for the screen tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Marks today's update check as done, so a launch makes no network call. */
    static void skipUpdateCheck() {
        Setting setting = MyApplication.getInstance().getSetting();
        // Both the time and the date of the last check are stored, so a check based on either one
        // sees it as done today.
        setting.setLastUpdateTime(System.currentTimeMillis());
        setting.setLastUpdateDate(MiscUtils.formatDate(new Date()));
    }

    static MainActivity launchMain() {
        skipUpdateCheck();
        // The permission is granted before setup, so the home screen starts with it already held.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static void click(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares against the CharSequence title; the first match is clicked,
            // and a title with no match fails the test.
            if (title.contentEquals(item.getTitle())) {
                ((RoboMenuItem) item).click();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs work queued by the button's handler, such as starting the next screen.
        idle();
    }

    /**
     * The click passes no view and uses the position as the item id too.
     */
    static void tapGrid(MainActivity main, int position) {
        ((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, position, position);
    }

    /** Launches the home screen, taps a grid item and sets up the screen it opens. */
    static <T extends Activity> ActivityController<T> openFromHome(int position, Class<T> cls) {
        MainActivity main = launchMain();
        tapGrid(main, position);
        return follow(main, cls);
    }

    /** Checks that the screen started the given activity next, and sets that activity up. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Each call takes the next intent the screen started, so consecutive follows see
        // consecutive launches.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the built activity through creation up to the resumed state.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(null, position, position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Polls, letting the main looper run, until the condition holds or five seconds pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms make the five seconds; the final assert checks the condition
        // once more.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        // Runs the tasks waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
