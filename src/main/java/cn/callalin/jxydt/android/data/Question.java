/*
 * Holds one question parsed from the bank plus per-session state: the option chosen, its number
 * within an exam, and favor and error flags that Setting also stores by index.
 */
package cn.callalin.jxydt.android.data;

/**
 * 一道题目。answerIndex和selectedIndex都是选项的下标（从0开始），-1表示未选
 */
public class Question {

	/**
	 * Position in the full bank; Setting keys favorites and errors by this number.
	 */
	private int index;
	private String label;
	private int sectionIndex;
	private String content;
	private String[] options;
	private int answerIndex;
	/**
	 * Starts unanswered; QuestionPanel treats -1 as no selection and otherwise indexes its radio
	 * buttons with it.
	 */
	private int selectedIndex = -1;
	/**
	 * Exam numbering is 1-based: ExamTest expects 1 for the first exam question and 100 for the
	 * last.
	 */
	private int examIndex;
	private boolean favor;
	private boolean error;

	public Question(int index, String label, int sectionIndex, String content, String[] options, int answerIndex) {
		this.index = index;
		this.label = label;
		this.sectionIndex = sectionIndex;
		this.content = content;
		this.options = options;
		this.answerIndex = answerIndex;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public String getContent() {
		return content;
	}

	public String[] getOptions() {
		return options;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getExamIndex() {
		return examIndex;
	}

	public void setExamIndex(int examIndex) {
		this.examIndex = examIndex;
	}

	public boolean isFavor() {
		return favor;
	}

	public void setFavor(boolean favor) {
		this.favor = favor;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
