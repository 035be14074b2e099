/*
 * Covers the traffic-knowledge screens, entered at home grid position 8. Its rows open accident
 * illustrations, sign kinds, police gestures and driving tips, and grid position 9 opens the
 * drink-driving rules directly. Page-based topics are shown by IllustrationActivity, which has an
 * "n/size" label, edge toasts and fling paging. Tips go through a list screen to a text screen.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    private static TrafficMainActivity openTraffic() {
        // Grid position 8 opens the traffic main list.
        return TestSupport.openFromHome(8, TrafficMainActivity.class).get();
    }

    private static IllustrationActivity openTopic(int row) {
        TrafficMainActivity traffic = openTraffic();
        TestSupport.clickRow(traffic, row);
        return TestSupport.follow(traffic, IllustrationActivity.class).get();
    }

    @Test
    public void accidentIllustrationsPageThrough() {
        // Row 0 opens the accident illustrations: 2 pages, the first showing an image and text.
        IllustrationActivity pages = openTopic(0);
        assertEquals("事故图解", TestSupport.text(pages, R.id.top_title));
        assertEquals("1/2", TestSupport.text(pages, R.id.txt_label));
        assertTrue(TestSupport.text(pages, R.id.text_view).startsWith("追尾事故"));
        assertNotNull(((ImageView) pages.findViewById(R.id.image_view)).getDrawable());
        // Going back from the first page shows a toast instead of wrapping to the end.
        pages.findViewById(R.id.btn_previous).performClick();
        assertEquals("已经是第一张！", ShadowToast.getTextOfLatestToast());
        long now = SystemClock.uptimeMillis();
        // A fling from x 400 to x 100 with negative velocity (right to left) moves forward one
        // page.
        pages.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0), -1000, 0);
        assertEquals("2/2", TestSupport.text(pages, R.id.txt_label));
        // Going past the last page shows the last-page toast.
        pages.findViewById(R.id.btn_next).performClick();
        assertEquals("已经是最后一张！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policeGestures() {
        // Row 2 opens the police gestures: 3 pages with the second title hidden.
        IllustrationActivity pages = openTopic(2);
        assertEquals("交警手势", TestSupport.text(pages, R.id.top_title));
        assertEquals("1/3", TestSupport.text(pages, R.id.txt_label));
        assertEquals(View.GONE, pages.findViewById(R.id.second_title).getVisibility());
        pages.findViewById(R.id.btn_next).performClick();
        assertTrue(TestSupport.text(pages, R.id.text_view).startsWith("直行信号"));
    }

    @Test
    public void trafficSignsByKind() {
        TrafficMainActivity traffic = openTraffic();
        // Row 1 opens the list of 11 sign kinds.
        TestSupport.clickRow(traffic, 1);
        TrafficMarkActivity kinds = TestSupport.follow(traffic, TrafficMarkActivity.class).get();
        android.widget.ListView list = kinds.findViewById(R.id.list_view);
        assertEquals(11, list.getAdapter().getCount());
        String[] headings = { "道路施工安全标志", "道路施工安全设施设置示例", "辅助标志", "禁令标志", "警告标志", "旅游区标志",
                "指路标志", "指示标志", "禁止标线", "警告标线", "指示标线" };
        // Row i pairs with headings[i]; each kind opens 2 pages with its name as the second title
        // and the dividing line shown.
        for (int i = 0; i < headings.length; i++) {
            TestSupport.clickRow(kinds, i);
            IllustrationActivity signs = TestSupport.follow(kinds, IllustrationActivity.class).get();
            assertEquals(headings[i], TestSupport.text(signs, R.id.second_title));
            assertEquals(View.VISIBLE, signs.findViewById(R.id.second_line).getVisibility());
            assertEquals("1/2", TestSupport.text(signs, R.id.txt_label));
            assertNotNull(((ImageView) signs.findViewById(R.id.image_view)).getDrawable());
        }
    }

    @Test
    public void drivingTips() {
        TrafficMainActivity traffic = openTraffic();
        // Row 3 opens four tip rows; each tip's text starts with its own title.
        TestSupport.clickRow(traffic, 3);
        TrafficTip1Activity tips = TestSupport.follow(traffic, TrafficTip1Activity.class).get();
        String[] titles = { "考试技巧", "路考口诀", "省油秘籍", "爱车养护" };
        for (int i = 0; i < titles.length; i++) {
            TestSupport.clickRow(tips, i);
            TrafficTip2Activity tip = TestSupport.follow(tips, TrafficTip2Activity.class).get();
            assertTrue(TestSupport.text(tip, R.id.text_view).startsWith(titles[i]));
        }
    }

    @Test
    public void drinkDrivingRules() {
        // Grid position 9 skips any list and opens the tip screen with the drink-driving rules.
        TrafficTip2Activity tip = TestSupport.openFromHome(9, TrafficTip2Activity.class).get();
        assertTrue(TestSupport.text(tip, R.id.text_view).startsWith("酒驾新规"));
    }
}
