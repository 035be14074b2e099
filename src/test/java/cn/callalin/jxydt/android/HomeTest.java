/*
 * Drives the home screen MainActivity: the grid contents, the car-choice screen opened on a first
 * start, the exit that needs two back presses, the options menu, the grid items that open web
 * pages, and the about screen. Each test launches through TestSupport.launchMain, which marks the
 * update check as done and grants the phone-state permission first.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartShowsGridAndOpensCarChoice() {
        // A fresh start opens the car-choice screen as the first started activity.
        MainActivity main = TestSupport.launchMain();
        GridView grid = main.findViewById(R.id.main_grid);
        // The grid has 12 items; position 5 is the mock exam.
        assertEquals(12, grid.getAdapter().getCount());
        TextView label = grid.getAdapter().getView(5, null, grid).findViewById(R.id.gridLabel);
        assertEquals("模拟考试", label.getText().toString());
        assertEquals(SelectCarActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the press-again toast; the second one finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuAndWebLinks() {
        // The car style is set before launch, unlike in the first-start test.
        MyApplication.getInstance().getSetting().setCarStyle(0);
        MainActivity main = TestSupport.launchMain();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(5, menu.size());

        TestSupport.click(menu, "关于");
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(menu, "推荐好友");
        // Web entries start ACTION_VIEW intents carrying the page address as their data.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://ad.vendor.example/product/app/m/site/android/index.htm", web.getDataString());
        TestSupport.click(menu, "更多版本");
        assertEquals("http://m.vendor.example", shadowOf(main).getNextStartedActivity().getDataString());

        GridView grid = main.findViewById(R.id.main_grid);
        // Grid positions 10 and 11 open web pages rather than app screens; the position is also
        // passed as the item id.
        grid.performItemClick(null, 10, 10);
        assertEquals("http://ad.vendor.example/driver-assit/android/index.htm",
                shadowOf(main).getNextStartedActivity().getDataString());
        grid.performItemClick(null, 11, 11);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // The about screen is built on its own, without going through the menu.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("驾考理论练习 V1.2.0.0", ((TextView) about.findViewById(R.id.text_view)).getText().toString());

        // The exit item finishes the home screen.
        TestSupport.click(menu, "退出");
        assertTrue(main.isFinishing());
    }
}
