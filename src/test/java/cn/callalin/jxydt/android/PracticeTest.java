/*
 * Exercises the question screen PracticeActivity. It covers sequential and random order,
 * answering, the answer-viewing mode, the offer to resume, how car style and area decide which
 * chapters appear, chapter and sub-section lists, an empty prefix, and saving mistakes. Helpers
 * take the QuestionPanel currently shown by the ViewFlipper and pick its radio button by option
 * index. walk taps next as many times as the size in the "n/size" label and records each question
 * index. answer, panel and openFromHome are also used by FavorErrorTest.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Question;
import cn.callalin.jxydt.android.data.Setting;
import cn.callalin.jxydt.android.ui.QuestionPanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * Maps option indexes 0 to 3 to radio ids; an option index of 4 or more would fall outside
     * this array.
     */
    private static final int[] RADIOS = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4 };

    static QuestionPanel panel(PracticeActivity practice) {
        // The shown child changes on every page turn, so callers fetch the panel again after each
        // move.
        return (QuestionPanel) ((ViewFlipper) practice.findViewById(R.id.practice_center)).getCurrentView();
    }

    static RadioButton radio(PracticeActivity practice, int option) {
        return panel(practice).findViewById(RADIOS[option]);
    }

    /** Chooses an option of the shown question: the right one, or the first wrong one. */
    static void answer(PracticeActivity practice, boolean right) {
        Question q = panel(practice).getCurrentQuestion();
        // The wrong choice is the option after the right one, wrapping around: answer 3 of 4
        // options gives 0, and answer 1 of 2 options gives 0.
        radio(practice, right ? q.getAnswerIndex() : (q.getAnswerIndex() + 1) % q.getOptions().length).performClick();
    }

    static ActivityController<PracticeActivity> openFromHome(int carStyle, int gridPosition) {
        // The car style is set before launch, so the question list is built for it.
        MyApplication.getInstance().getSetting().setCarStyle(carStyle);
        return TestSupport.openFromHome(gridPosition, PracticeActivity.class);
    }

    private static List<Integer> walk(PracticeActivity practice) {
        List<Integer> seen = new ArrayList<>();
        // The size comes from the label, so "1/108" gives 108 taps.
        int size = Integer.parseInt(TestSupport.text(practice, R.id.txt_label).split("/")[1]);
        for (int i = 0; i < size; i++) {
            seen.add(panel(practice).getCurrentQuestion().getIndex());
            practice.findViewById(R.id.btn_next).performClick();
        }
        return seen;
    }

    @Test
    public void sequentialPractice() throws Exception {
        PracticeActivity practice = openFromHome(0, 2).get();
        assertEquals("顺序练习", TestSupport.text(practice, R.id.top_title));
        // With car style 0 and no area set, sequential practice holds 108 questions and starts at
        // index 0.
        assertEquals("1/108", TestSupport.text(practice, R.id.txt_label));
        assertEquals(0, panel(practice).getCurrentQuestion().getIndex());

        answer(practice, true);
        // A right answer moves on by itself after a delay, so the test polls until the label reads
        // 2/108.
        TestSupport.waitFor(() -> "2/108".equals(TestSupport.text(practice, R.id.txt_label)));

        answer(practice, false);
        Question wrong = panel(practice).getCurrentQuestion();
        assertTrue(wrong.isError());
        // Compound drawable 2 is the right-hand one; after a wrong answer it marks the correct
        // option, and the screen stays on the question even after 1.2 s.
        assertNotNull(radio(practice, wrong.getAnswerIndex()).getCompoundDrawables()[2]);
        Thread.sleep(1200);
        TestSupport.idle();
        assertEquals("2/108", TestSupport.text(practice, R.id.txt_label));

        practice.findViewById(R.id.btn_next).performClick();
        assertEquals("3/108", TestSupport.text(practice, R.id.txt_label));
        long now = SystemClock.uptimeMillis();
        // A fling from x 100 to x 400 (left to right) goes back one question, from 3 to 2.
        practice.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 300, 0), 1000, 0);
        assertEquals("2/108", TestSupport.text(practice, R.id.txt_label));
        practice.findViewById(R.id.btn_previous).performClick();
        assertEquals("1/108", TestSupport.text(practice, R.id.txt_label));

        // The mode button turns on answer viewing: every question shown then has its correct
        // option marked, and pressing again removes the marks.
        practice.findViewById(R.id.btn_mode).performClick();
        assertEquals("答题模式", TestSupport.text(practice, R.id.btn_mode));
        Question first = panel(practice).getCurrentQuestion();
        assertNotNull(radio(practice, first.getAnswerIndex()).getCompoundDrawables()[2]);
        practice.findViewById(R.id.btn_next).performClick();
        practice.findViewById(R.id.btn_next).performClick();
        assertNotNull(radio(practice, panel(practice).getCurrentQuestion().getAnswerIndex()).getCompoundDrawables()[2]);
        practice.findViewById(R.id.btn_mode).performClick();
        assertEquals("查看答案", TestSupport.text(practice, R.id.btn_mode));
        assertNull(radio(practice, panel(practice).getCurrentQuestion().getAnswerIndex()).getCompoundDrawables()[2]);
    }

    @Test
    public void leavingSequentialPracticeOffersToGoBack() {
        ActivityController<PracticeActivity> controller = openFromHome(0, 2);
        for (int i = 0; i < 4; i++) {
            controller.get().findViewById(R.id.btn_next).performClick();
        }
        // Destroying the screen after four taps on next saves the zero-based index 4.
        controller.pause().stop().destroy();
        assertEquals(4, MyApplication.getInstance().getSetting().getLastPracticeIndex());

        MainActivity main = TestSupport.launchMain();
        TestSupport.tapGrid(main, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您上次在进行顺序练习的时候中途退出，是否要回到上一次练习的题目？", shadowOf(dialog).getMessage().toString());
        // Accepting the offer reopens at 5/108, the one-based form of the saved index 4.
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        PracticeActivity practice = TestSupport.follow(main, PracticeActivity.class).get();
        assertEquals("5/108", TestSupport.text(practice, R.id.txt_label));
    }

    @Test
    public void resumeIndexOutsideTheListStartsAtTheFirstQuestion() {
        Setting setting = MyApplication.getInstance().getSetting();
        setting.setLastPracticeIndex(120);
        setting.setCarStyle(0);
        // 120 fits the 126-question bank but not the 108 questions of car style 0.
        MainActivity main = TestSupport.launchMain();
        TestSupport.tapGrid(main, 2);
        TestSupport.press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        PracticeActivity practice = TestSupport.follow(main, PracticeActivity.class).get();
        // An out-of-range saved index falls back to the first question.
        assertEquals("1/108", TestSupport.text(practice, R.id.txt_label));
    }

    @Test
    public void randomPracticeShowsTheSameSetInAnotherOrder() {
        List<Integer> sequential = walk(openFromHome(0, 2).get());
        List<Integer> random = walk(openFromHome(0, 3).get());
        // Random order holds the same indexes and count as sequential order, but in a different
        // order.
        assertEquals(new HashSet<>(sequential), new HashSet<>(random));
        assertEquals(sequential.size(), random.size());
        assertNotEquals(sequential, random);
    }

    @Test
    public void carStyleDecidesTheSpecialChapterAndAreaQuestionsStay() {
        // With area 江西 set, car style 0 gives 114 = 108 + 6 questions and styles 1 and 2 give 120.
        // The chapter is the part of the label before the first '.'.
        MyApplication.getInstance().getSetting().setArea("江西");
        for (int style = 0; style < 3; style++) {
            HashSet<String> chapters = new HashSet<>();
            PracticeActivity practice = openFromHome(style, 2).get();
            assertEquals(style == 0 ? "1/114" : "1/120", TestSupport.text(practice, R.id.txt_label));
            for (int index : walk(practice)) {
                String label = MyApplication.getInstance().getAllQuestions().stream()
                        .filter(q -> q.getIndex() == index).findFirst().get().getLabel();
                chapters.add(label.substring(0, label.indexOf('.')));
            }
            assertTrue(chapters.contains("7") && chapters.contains("jx"));
            // Chapter 8 appears only for style 2, and chapter 9 only for style 1.
            assertEquals(style == 2, chapters.contains("8"));
            assertEquals(style == 1, chapters.contains("9"));
        }
    }

    @Test
    public void chapterPracticeOpensOnlyTheSubSection() {
        // For car style 1 the chapter list at grid position 4 has 8 rows. Its last row opens 2
        // sub-sections, and its first row opens 4, the third of which holds 10 questions.
        MyApplication.getInstance().getSetting().setCarStyle(1);
        SectionPractice1Activity chapters = TestSupport.openFromHome(4, SectionPractice1Activity.class).get();
        assertEquals(8, chapters.listView.getAdapter().getCount());
        TestSupport.clickRow(chapters, 7);
        SectionPractice2Activity sections = TestSupport.follow(chapters, SectionPractice2Activity.class).get();
        assertEquals(2, ((android.widget.ListView) sections.findViewById(R.id.list_view)).getAdapter().getCount());

        TestSupport.clickRow(chapters, 0);
        sections = TestSupport.follow(chapters, SectionPractice2Activity.class).get();
        android.widget.ListAdapter rows = ((android.widget.ListView) sections.findViewById(R.id.list_view)).getAdapter();
        assertEquals(4, rows.getCount());
        assertEquals("32题", ((java.util.Map<?, ?>) rows.getItem(0)).get("jk_secondText"));
        assertEquals("10题", ((java.util.Map<?, ?>) rows.getItem(2)).get("jk_secondText"));
        TestSupport.clickRow(sections, 2);
        PracticeActivity practice = TestSupport.follow(sections, PracticeActivity.class).get();
        assertEquals("1/10", TestSupport.text(practice, R.id.txt_label));
        for (int i = 0; i < 10; i++) {
            // Every one of the 10 questions carries a "1.2" label prefix.
            assertTrue(panel(practice).getCurrentQuestion().getLabel().startsWith("1.2"));
            practice.findViewById(R.id.btn_next).performClick();
        }
    }

    @Test
    public void aPrefixWithNoQuestionsClosesWithANotice() {
        // The intent is built directly with prefix "10.", for which the screen finds no questions.
        android.content.Intent intent = new android.content.Intent(MyApplication.getInstance(), PracticeActivity.class)
                .putExtra(PracticeActivity.INTENT_MODE, PracticeActivity.MODE_PRACTICE_NORMAL)
                .putExtra(PracticeActivity.INTENT_PREFIX, "10.");
        PracticeActivity practice = org.robolectric.Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        // With nothing to show, the screen closes itself and shows the empty-selection toast.
        assertTrue(practice.isFinishing());
        assertEquals("当前选项为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAnswerIsSavedAsMistakeAndRightOneIsNot() {
        PracticeActivity practice = openFromHome(0, 2).get();
        Question q = panel(practice).getCurrentQuestion();
        answer(practice, true);
        assertFalse(q.isError());
        answer(practice, false);
        assertTrue(q.isError());
        assertNotEquals(q.getAnswerIndex(), q.getSelectedIndex());
        assertNotNull(radio(practice, q.getSelectedIndex()).getCompoundDrawables()[2]);
        // The mistake is saved at once; a fresh Setting reads it back.
        assertTrue(new Setting(MyApplication.getInstance()).isError(q.getIndex()));
    }
}
