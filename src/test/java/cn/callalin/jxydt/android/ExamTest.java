/*
 * Drives the mock exam through Robolectric. Screens are opened from the home grid and followed
 * through their started intents with TestSupport helpers, and the exam's question list is read
 * back from MyApplication to choose answers. The tests cover the timer, auto-advance, the
 * unanswered summary, submission, scoring and the pass mark, the review screen, and per-chapter
 * quotas from MiscUtils.generateQuestions. Settings changed here are set on the shared Setting
 * without saving.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Question;
import cn.callalin.jxydt.android.ui.QuestionPanel;
import cn.callalin.jxydt.android.utils.MiscUtils;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    private static final int[] RADIOS = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4 };

    private static QuestionPanel panel(Exam2Activity exam) {
        // The exam screen keeps the current QuestionPanel as the first child of exam_center.
        return (QuestionPanel) ((LinearLayout) exam.findViewById(R.id.exam_center)).getChildAt(0);
    }

    private static void answer(Exam2Activity exam, int option) {
        ((RadioButton) panel(exam).findViewById(RADIOS[option])).performClick();
    }

    private static Exam2Activity startExam(int carStyle) {
        MyApplication.getInstance().getSetting().setCarStyle(carStyle);
        Exam1Activity start = TestSupport.openFromHome(5, Exam1Activity.class).get();
        // Assumes the three car-type strings have consecutive resource ids, so select_car_radio1 +
        // carStyle names the string for that type.
        assertEquals(start.getString(R.string.select_car_radio1 + carStyle), TestSupport.text(start, R.id.txt_car_style));
        start.findViewById(R.id.btn_ok).performClick();
        return TestSupport.follow(start, Exam2Activity.class).get();
    }

    private static ExamResultActivity submit(Exam2Activity exam, String question) {
        exam.findViewById(R.id.btn_finish).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checks the confirmation text before OK is pressed, so each caller also asserts how many
        // questions are unanswered.
        assertEquals(question, shadowOf(confirm).getMessage().toString());
        TestSupport.press(confirm, DialogInterface.BUTTON_POSITIVE);
        return TestSupport.follow(exam, ExamResultActivity.class).get();
    }

    @Test
    public void mockExamFromStartToReview() throws Exception {
        Exam2Activity exam = startExam(0);
        List<Question> questions = MyApplication.getInstance().getExamQuestionList();
        assertEquals(100, questions.size());
        // Waits for the countdown's first tick; the pattern then allows 45:00 or up to ten seconds
        // elapsed.
        TestSupport.waitFor(() -> TestSupport.text(exam, R.id.txt_timer).startsWith("4"));
        assertTrue(TestSupport.text(exam, R.id.txt_timer).matches("45:00|44:5\\d"));
        assertEquals(1, panel(exam).getCurrentQuestion().getExamIndex());

        answer(exam, questions.get(0).getAnswerIndex());
        // Answering moves the exam on by itself, so this waits until the panel shows question two.
        TestSupport.waitFor(() -> panel(exam).getCurrentQuestion() == questions.get(1));
        assertEquals("模拟考试(已答1题)", TestSupport.text(exam, R.id.top_title));
        exam.findViewById(R.id.btn_previous).performClick();
        // Going back shows question one again with its saved choice checked.
        assertEquals(questions.get(0).getAnswerIndex(), panel(exam).getSelectedIndex());

        exam.findViewById(R.id.btn_unfinished).performClick();
        ExamSummaryActivity summary = TestSupport.follow(exam, ExamSummaryActivity.class).get();
        summary.findViewById(R.id.btn_show_unfinished).performClick();
        GridView grid = summary.findViewById(R.id.exam_summary_grid);
        // With one of 100 answered, 99 entries remain, and the first is exam number 2, the first
        // unanswered question.
        assertEquals(99, grid.getAdapter().getCount());
        assertEquals(2, grid.getAdapter().getItem(0));
        // Entries run 2, 3, 4, 5, so position 3 is exam number 5, which the exam shows once it
        // receives the summary's result.
        grid.performItemClick(null, 3, 3);
        assertTrue(summary.isFinishing());
        // The result that the summary set is handed back to the exam explicitly, by replaying the
        // intent it started for a result.
        shadowOf(exam).receiveResult(shadowOf(exam).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(summary).getResultIntent());
        assertEquals(5, panel(exam).getCurrentQuestion().getExamIndex());

        ExamResultActivity result = submit(exam, "您还有99题未完成，确定要交卷吗？");
        // A single correct answer scores 1.
        assertEquals("1", TestSupport.text(result, R.id.txt_bonus));
        assertEquals("考试没通过，请加油！", TestSupport.text(result, R.id.txt_result));
        assertEquals(R.drawable.result_failure, shadowOf(((android.widget.ImageView) result.findViewById(R.id.img_result))
                .getDrawable()).getCreatedFromResId());
        // The test finishes within seconds, so the used time reads 00:0 followed by one digit.
        assertTrue(TestSupport.text(result, R.id.txt_used_time).matches("00:0\\d"));

        result.findViewById(R.id.btn_ok).performClick();
        PracticeActivity review = TestSupport.follow(result, PracticeActivity.class).get();
        assertEquals("1/100", TestSupport.text(review, R.id.txt_label));
        QuestionPanel shown = PracticeTest.panel(review);
        assertEquals(questions.get(0), shown.getCurrentQuestion());
        // Slot 2 of getCompoundDrawables is the right-hand drawable, where QuestionPanel puts
        // radio_right on the correct option.
        assertNotNull(((RadioButton) shown.findViewById(RADIOS[questions.get(0).getAnswerIndex()])).getCompoundDrawables()[2]);

        result.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Back from the result screen returns home with CLEAR_TOP, so activities above
        // MainActivity are dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void allRightPassesAndBackAsksToSubmit() throws Exception {
        Exam2Activity exam = startExam(2);
        List<Question> questions = MyApplication.getInstance().getExamQuestionList();
        for (Question q : questions) {
            // Answers are set on the Question objects directly, so no panel events run and no
            // errors are recorded.
            q.setSelectedIndex(q.getAnswerIndex());
        }
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // With nothing unanswered, the prompt carries no count.
        assertEquals("您确定要交卷吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ExamResultActivity result = submit(exam, "您确定要交卷吗？");
        assertEquals("100", TestSupport.text(result, R.id.txt_bonus));
        assertEquals("恭喜您，考试通过！", TestSupport.text(result, R.id.txt_result));

        // Submitted: the countdown stops, so the timer cannot submit again at 45 minutes.
        Thread.sleep(1200);
        TestSupport.idle();
        String stopped = TestSupport.text(exam, R.id.txt_timer);
        Thread.sleep(1200);
        TestSupport.idle();
        assertEquals(stopped, TestSupport.text(exam, R.id.txt_timer));
    }

    @Test
    public void passMarkIsNinety() {
        for (int score : new int[] { 89, 90 }) {
            Intent intent = new Intent(MyApplication.getInstance(), ExamResultActivity.class)
                    .putExtra(ExamResultActivity.INTENT_RESULT, score)
                    .putExtra(ExamResultActivity.INTENT_USED_TIME, "12:34");
            ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, intent).setup().get();
            // 89 must fail and 90 must pass, which pins the pass mark at exactly 90.
            assertEquals(score == 90, TestSupport.text(result, R.id.txt_result).startsWith("恭喜"));
            assertEquals("12:34", TestSupport.text(result, R.id.txt_used_time));
        }
    }

    private static int[] countByChapter(List<Question> exam) {
        // Sized for section indexes 0 to 10; a larger index throws.
        int[] counts = new int[11];
        for (Question q : exam) {
            counts[q.getSectionIndex()]++;
        }
        return counts;
    }

    @Test
    public void quotasFollowCarStyleAndArea() {
        // Rows are car styles 0, 1 and 2, and each row sums to 100; for style 0 that is
        // 30+20+20+10+10+5+5.
        int[][] expected = {
                { 30, 20, 20, 10, 10, 5, 5, 0, 0, 0, 0 },
                { 30, 15, 20, 10, 10, 5, 5, 0, 5, 0, 0 },
                { 30, 15, 20, 10, 10, 5, 5, 5, 0, 0, 0 } };
        for (int style = 0; style < 3; style++) {
            List<Question> exam = MiscUtils.generateQuestions(style);
            // Question does not override equals, so the set counts distinct objects and a question
            // drawn twice drops the size below 100.
            assertEquals(100, new HashSet<>(exam).size());
            assertEquals(java.util.Arrays.toString(expected[style]), java.util.Arrays.toString(countByChapter(exam)));
        }

        // With an area set, style 1 takes 25 instead of 30 from section 0 and 5 from the area's
        // section 10.
        MyApplication.getInstance().getSetting().setArea("江西");
        List<Question> exam = MiscUtils.generateQuestions(1);
        assertEquals(100, new HashSet<>(exam).size());
        assertEquals("[25, 15, 20, 10, 10, 5, 5, 0, 5, 0, 5]", java.util.Arrays.toString(countByChapter(exam)));
        // The last exam question is numbered 100, so exam numbering is 1-based.
        assertEquals(100, exam.get(99).getExamIndex());
    }
}
