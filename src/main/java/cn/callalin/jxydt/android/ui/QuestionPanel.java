/*
 * Shows one question with up to four lettered options and turns radio clicks into the question's
 * selectedIndex. The mode set at construction decides the rest. The practice modes record a wrong
 * pick as an error in Setting and mark right and wrong options at once, while exam mode records
 * the choice without marks and numbers the question. displayQuestion must come before other calls,
 * since they read currentQuestion.
 */
package cn.callalin.jxydt.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.jxydt.android.R;
import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Question;
import cn.callalin.jxydt.android.data.Setting;

/**
 * 显示一道题目及其选项。练习时选择后立即判断对错并标记，考试时只记录选择
 */
public class QuestionPanel extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	public static final int MODE_NORMAL = 0;
	/**
	 * MODE_SHOW_ANSWER shows the answer mark as soon as a question is displayed; MODE_NORMAL waits
	 * for a pick.
	 */
	public static final int MODE_SHOW_ANSWER = 1;
	public static final int MODE_EXAM = 2;

	private static final String[] LETTERS = { "A", "B", "C", "D" };

	public interface RadioSelectListener {
		void radioSelected(RadioButton b);
	}

	private int mode;
	private int index;
	/**
	 * A partner panel linked both ways by setOther; this class only stores the link.
	 */
	private QuestionPanel other;
	private RadioSelectListener radioSelectListener;
	private Question currentQuestion;
	private boolean answerShown;
	// 程序设置选项时不通知监听器
	private boolean updating;

	private TextView contentView;
	private RadioGroup radioGroup;
	private RadioButton[] radios;

	public QuestionPanel(Context context, int mode) {
		super(context);
		this.mode = mode;
		LayoutInflater.from(context).inflate(R.layout.question_panel, this, true);
		contentView = (TextView) findViewById(R.id.question_content);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radios = new RadioButton[] { (RadioButton) findViewById(R.id.radio1), (RadioButton) findViewById(R.id.radio2),
				(RadioButton) findViewById(R.id.radio3), (RadioButton) findViewById(R.id.radio4) };
		radioGroup.setOnCheckedChangeListener(this);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public QuestionPanel getOther() {
		return other;
	}

	public void setOther(QuestionPanel other) {
		this.other = other;
		other.other = this;
	}

	public void setRadioSelectListener(RadioSelectListener radioSelectListener) {
		this.radioSelectListener = radioSelectListener;
	}

	public Question getCurrentQuestion() {
		return currentQuestion;
	}

	public void displayQuestion(Question q) {
		displayQuestion(q, mode == MODE_SHOW_ANSWER);
	}

	public void displayQuestion(Question q, boolean showAnswer) {
		currentQuestion = q;
		answerShown = showAnswer;
		String number = mode == MODE_EXAM ? q.getExamIndex() + ". " : "";
		contentView.setText(number + q.getContent());
		// clearCheck and check below fire onCheckedChanged, and this flag makes those calls return
		// early, so redisplaying a question does not record the choice or save an error again.
		updating = true;
		radioGroup.clearCheck();
		String[] options = q.getOptions();
		for (int i = 0; i < radios.length; i++) {
			// Buttons beyond the question's option count are hidden, and options past the fourth
			// have no button.
			if (i < options.length) {
				radios[i].setVisibility(VISIBLE);
				radios[i].setText(LETTERS[i] + ". " + options[i]);
			} else {
				radios[i].setVisibility(GONE);
			}
		}
		// Restoring a stored choice requires selectedIndex to be below the number of options
		// shown.
		if (q.getSelectedIndex() != -1) {
			radioGroup.check(radios[q.getSelectedIndex()].getId());
		}
		updating = false;
		updateMarks();
	}

	/**
	 * 与getAnswerIndex()相同的编号，未选为-1
	 */
	public int getSelectedIndex() {
		// Reads the checked button from the group rather than from the question, mapping its view
		// id to 0..3.
		int checkedId = radioGroup.getCheckedRadioButtonId();
		for (int i = 0; i < radios.length; i++) {
			if (radios[i].getId() == checkedId) {
				return i;
			}
		}
		return -1;
	}

	public void showAnswer() {
		answerShown = true;
		updateMarks();
	}

	public void hideAnswer() {
		answerShown = false;
		updateMarks();
	}

	public void toggleFavor() {
		// The flag is flipped on the Question and saved to Setting at once.
		Question q = currentQuestion;
		q.setFavor(!q.isFavor());
		Setting setting = MyApplication.getInstance().getSetting();
		setting.setFavor(q.getIndex(), q.isFavor());
		setting.save();
	}

	/**
	 * 显示答案时标出正确选项；练习中作答后标出正确选项和选错的选项
	 */
	private void updateMarks() {
		int selected = currentQuestion.getSelectedIndex();
		// Example in a practice mode with answer 2 and pick 0: option 2 gets radio_right, option 0
		// gets radio_error, and the rest get nothing. In exam mode checked stays false, so only
		// showAnswer() brings the right mark, and a wrong pick is never marked.
		boolean checked = mode != MODE_EXAM && selected != -1;
		for (int i = 0; i < radios.length; i++) {
			int mark = 0;
			if (i == currentQuestion.getAnswerIndex() && (answerShown || checked)) {
				mark = R.drawable.radio_right;
			} else if (i == selected && checked) {
				mark = R.drawable.radio_error;
			}
			// A mark of 0 removes any drawable left over from the previous question.
			radios[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, mark, 0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int selected = getSelectedIndex();
		// Returning on -1 skips the event that clearCheck fires when nothing is checked.
		if (updating || selected == -1) {
			return;
		}
		Question q = currentQuestion;
		q.setSelectedIndex(selected);
		if (mode != MODE_EXAM) {
			// Only a wrong pick changes the error record, and nothing here clears it, so a later
			// right pick leaves the question in the error set.
			if (selected != q.getAnswerIndex()) {
				q.setError(true);
				Setting setting = MyApplication.getInstance().getSetting();
				setting.addError(q.getIndex());
				setting.save();
			}
			updateMarks();
		}
		// Called in every mode, after the selection and any marks are updated.
		if (radioSelectListener != null) {
			radioSelectListener.radioSelected(radios[selected]);
		}
	}
}
