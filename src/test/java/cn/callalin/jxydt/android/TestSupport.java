package cn.callalin.jxydt.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Setting;
import cn.callalin.jxydt.android.utils.MiscUtils;

import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Shared steps for the screen tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Marks today's update check as done, so a launch makes no network call. */
    static void skipUpdateCheck() {
        Setting setting = MyApplication.getInstance().getSetting();
        setting.setLastUpdateTime(System.currentTimeMillis());
        setting.setLastUpdateDate(MiscUtils.formatDate(new Date()));
    }

    static MainActivity launchMain() {
        skipUpdateCheck();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static void click(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                ((RoboMenuItem) item).click();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
