/*
 * Checks the favourites and mistakes lists against marks made during practice. markInPractice
 * marks questions through sequential practice, and each test then opens a list screen from a home
 * grid position and reads each row's count from the adapter's map items. Marks pass through the
 * Setting held by MyApplication. The restart test builds a second Setting from the application to
 * read back what was saved. Every screen is reached through TestSupport's launch, grid tap and
 * follow steps.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Question;
import cn.callalin.jxydt.android.data.Setting;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavorErrorTest {

    /**
     * Reads the "secondText" entry of one adapter row, which holds a count such as "2题". The cast
     * assumes every adapter item is a Map.
     */
    private static String count(SectionPractice1Activity list, int row) {
        return (String) ((Map<?, ?>) list.listView.getAdapter().getItem(row)).get("secondText");
    }

    private static ActivityController<SectionPractice1Activity> openList(int gridPosition) {
        return TestSupport.openFromHome(gridPosition, SectionPractice1Activity.class);
    }

    /** In sequential practice: the first two questions become favourites, the next two are answered wrongly. */
    private static void markInPractice() {
        // Car style 0 and grid position 2 open sequential practice at question index 0, so
        // questions 0 and 1 become favourites and 2 and 3 mistakes, as marksSurviveARestart
        // confirms.
        PracticeActivity practice = PracticeTest.openFromHome(0, 2).get();
        for (int i = 0; i < 4; i++) {
            if (i < 2) {
                practice.findViewById(R.id.btn_favor).performClick();
                // After the tap the button label switches to the remove-favourite text, which
                // shows the mark took effect.
                assertEquals("取消收藏", TestSupport.text(practice, R.id.btn_favor));
            } else {
                PracticeTest.answer(practice, false);
            }
            // Moving on after every step makes each of the four iterations act on a new question.
            practice.findViewById(R.id.btn_next).performClick();
        }
    }

    @Test
    public void favourites() {
        markInPractice();
        // Grid position 6 opens the favourites list; the controller is kept so the list can be
        // paused and resumed later.
        ActivityController<SectionPractice1Activity> controller = openList(6);
        SectionPractice1Activity list = controller.get();
        // The first two rows each count both favourites; the third row counts none.
        assertEquals("2题", count(list, 0));
        assertEquals("2题", count(list, 1));
        assertEquals("0题", count(list, 2));

        // An empty row shows the empty-selection toast instead of opening practice.
        TestSupport.clickRow(list, 2);
        assertEquals("当前选项为空！", ShadowToast.getTextOfLatestToast());
        TestSupport.clickRow(list, 1);
        PracticeActivity practice = TestSupport.follow(list, PracticeActivity.class).get();
        // The row's two favourites are opened, starting at the first.
        assertEquals("1/2", TestSupport.text(practice, R.id.txt_label));
        practice.findViewById(R.id.btn_favor).performClick();
        assertEquals("收藏此题", TestSupport.text(practice, R.id.btn_favor));

        // Pausing and resuming makes the list count again, so the removed favourite takes both
        // counts from 2 to 1.
        controller.pause().resume();
        assertEquals("1题", count(list, 0));
        assertEquals("1题", count(list, 1));
    }

    @Test
    public void mistakes() {
        markInPractice();
        // Grid position 7 opens the mistakes list.
        SectionPractice1Activity list = openList(7).get();
        assertEquals("2题", count(list, 0));
        TestSupport.clickRow(list, 0);
        PracticeActivity practice = TestSupport.follow(list, PracticeActivity.class).get();
        assertEquals("我的错题", TestSupport.text(practice, R.id.top_title));
        // In the mistakes view the favourite button is relabelled to remove the question from
        // mistakes.
        assertEquals("移除此题", TestSupport.text(practice, R.id.btn_favor));
        Question first = PracticeTest.panel(practice).getCurrentQuestion();
        // Removing clears the mistake mark, shrinks the list from 2 to 1 and shows the other
        // question.
        practice.findViewById(R.id.btn_favor).performClick();
        assertFalse(MyApplication.getInstance().getSetting().isError(first.getIndex()));
        assertEquals("1/1", TestSupport.text(practice, R.id.txt_label));
        assertTrue(PracticeTest.panel(practice).getCurrentQuestion() != first);
        practice.findViewById(R.id.btn_favor).performClick();
        // Removing the last remaining question closes the practice screen.
        assertTrue(practice.isFinishing());
    }

    @Test
    public void marksSurviveARestart() {
        markInPractice();
        // A second Setting built from the application reads the saved marks, as a restarted app
        // would.
        Setting restarted = new Setting(MyApplication.getInstance());
        assertTrue(restarted.isFavor(0) && restarted.isFavor(1) && restarted.isError(2) && restarted.isError(3));
    }

    @Test
    public void savedMarksAreAppliedWhenTheBankLoads() {
        Setting setting = MyApplication.getInstance().getSetting();
        // Marks are set on Setting alone, and the Question objects at indexes 5 and 6 must then
        // report them.
        setting.setFavor(5, true);
        setting.addError(6);
        Question fifth = MyApplication.getInstance().getAllStandardQuestions().get(5);
        assertTrue(fifth.isFavor());
        assertTrue(MyApplication.getInstance().getAllStandardQuestions().get(6).isError());
    }

    @Test
    public void countsFollowCarStyleAndArea() {
        Setting setting = MyApplication.getInstance().getSetting();
        // With car style 1 and area 江西, every question whose label starts with "9.", "8." or "jx."
        // is marked as a favourite.
        setting.setCarStyle(1);
        setting.setArea("江西");
        for (Question q : MyApplication.getInstance().getAllQuestions()) {
            q.setFavor(q.getLabel().startsWith("9.") || q.getLabel().startsWith("8.") || q.getLabel().startsWith("jx."));
        }
        SectionPractice1Activity list = openList(6).get();
        // The list has 10 rows; rows 8 and 9 count 6 each, and row 0's 12 equals their 6 + 6.
        assertEquals(10, list.listView.getAdapter().getCount());
        assertEquals("6题", count(list, 8));
        assertEquals("6题", count(list, 9));
        assertEquals("12题", count(list, 0));
        TestSupport.clickRow(list, 9);
        PracticeActivity practice = TestSupport.follow(list, PracticeActivity.class).get();
        assertEquals("1/6", TestSupport.text(practice, R.id.txt_label));
        // Row 9 opens only the area questions, whose labels start with "jx.".
        assertTrue(PracticeTest.panel(practice).getCurrentQuestion().getLabel().startsWith("jx."));
    }
}
