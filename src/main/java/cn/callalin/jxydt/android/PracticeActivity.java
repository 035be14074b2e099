/*
 * Runs a question-practice screen. The intent's mode picks which questions are loaded, and one
 * question is shown at a time in two alternating QuestionPanel views inside a ViewFlipper.
 * onCreate reads the extras, builds the UI and the list, starts the auto-advance thread, then
 * shows the first or resumed question through navigateTo. Navigation comes from the buttons or a
 * horizontal fling. In practice modes a correct answer clears the shared paged flag, and the
 * background thread then posts doNext to the UI thread. Sequence mode saves currentIndex in
 * onDestroy and resumes from it on the next launch.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Question;
import cn.callalin.jxydt.android.data.Setting;
import cn.callalin.jxydt.android.ui.QuestionPanel;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 刷题
 *
 */
public class PracticeActivity extends Activity implements QuestionPanel.RadioSelectListener, GestureDetector.OnGestureListener {

	/**
	 * Holds the two panels; each child's position equals the panel's setIndex value, so navigateTo
	 * can pick the child by getIndex.
	 */
	private ViewFlipper center;

	private Button btnPrevious;
	private Button btnNext;
	private Button btnMode;// 浏览答案时收藏此题，否则切换答题模式
	private Button btnFavor;// 收藏此题、移除此题或返回

	/**
	 * Position in questionList of the shown question; doPrevious and doNext keep it within
	 * 0..size-1.
	 */
	private int currentIndex;

	private List<Question> questionList;

	private TextView countLabel;
	/**
	 * The panel most recently shown by navigateTo; its getOther is the panel the next navigation
	 * will fill.
	 */
	private QuestionPanel questionPanel;

	/**
	 * Extra key for one of the MODE_ constants; a missing extra falls back to
	 * MODE_PRACTICE_NORMAL.
	 */
	public static final String INTENT_MODE = "jk_mode";
	// 章节练习
	public static final int MODE_PRACTICE_NORMAL = 1;
	// 顺序练习
	public static final int MODE_PRACTICE_SEQUENCE = 2;
	// 随机
	public static final int MODE_PRACTICE_RANDOM = 3;
	// 收藏
	public static final int MODE_MY_FAVOR = 4;
	// 错误
	public static final int MODE_MY_ERROR = 5;

	/**
	 * Browses the application's exam question list with answers shown; no auto-advance thread or
	 * radio listener is set up, and Back goes home.
	 */
	public static final int MODE_VIEW_ANSWER = 6;

	public static final String INTENT_DESC_TITLE = "jk_descTitle";
	/**
	 * Label prefix used to filter in normal, favor and error modes; a null extra becomes "", so
	 * every label matches.
	 */
	public static final String INTENT_PREFIX = "jk_prefix";

	private int mode;
	private String descTitle;
	private String prefix;

	/**
	 * Passed to displayQuestion on each navigation and flipped by doMode, so the choice carries
	 * over to later questions.
	 */
	private boolean viewAnswer;

	// 按钮当前显示的收藏状态
	private boolean previousFavor;

	private GestureDetector detector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice);
		detector = new GestureDetector(this, this);  
		// With long press off, a slow hold followed by a swipe is still reported as a fling.
		detector.setIsLongpressEnabled(false);

		Intent intent = getIntent();
		mode = intent.getIntExtra(INTENT_MODE, MODE_PRACTICE_NORMAL);
		descTitle = intent.getStringExtra(INTENT_DESC_TITLE);
		if (MiscUtils.isEmpty(descTitle)) {
			descTitle = "_章节练习_";
		}

		prefix = intent.getStringExtra(INTENT_PREFIX);
		if (prefix == null) {
			prefix = "";
		}

		initUI();
		initData();
		// The check comes before initOther, so no thread starts for a screen that finishes at
		// once, and navigateTo never indexes an empty list.
		if (questionList.isEmpty()) {
			Toast.makeText(this, "当前选项为空！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initOther();

		if (mode == MODE_PRACTICE_SEQUENCE) {
			Setting setting = MyApplication.getInstance().getSetting();
			if (setting.getLastPracticeIndex() != -1) {
				int lastIndex = setting.getLastPracticeIndex();
				// Resumes only from a saved index in 1..size-1; for example, a saved 150 with a
				// list of 120 questions falls through and starts at 0.
				if (lastIndex > 0 && lastIndex < questionList.size()) {
					currentIndex = setting.getLastPracticeIndex();
					navigateTo(currentIndex);
					return;
				}
			}
		}

		currentIndex = 0;
		navigateTo(currentIndex);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's session start and end to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views reach the detector, whose onFling drives navigation.
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In answer-browsing mode, Back goes to the home screen instead of returning to the
		// previous one.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mode == MODE_VIEW_ANSWER)) {
			MiscUtils.navigateToHome(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loop flag for the auto-advance thread, cleared in onDestroy; volatile so the thread sees the
	 * change.
	 */
	private volatile boolean autoGo;

	private Thread autoThread;
	
	private static final long MIN_WAIT = 500;
	
	/**
	 * True means no advance is pending. radioSelected sets it false on a correct answer and the
	 * thread sets it back before posting doNext. Starting true prevents any advance before an
	 * answer.
	 */
	private volatile boolean paged = true;

	private void initOther() {
		if (mode != MODE_VIEW_ANSWER) {
			autoGo = true;
			// radioSelected's interrupt cuts the current sleep short. The exception is caught and
			// the loop sleeps MIN_WAIT again before checking, so the advance lands roughly
			// MIN_WAIT after the answer.
			autoThread = new Thread() {
				public void run() {
					while (autoGo) {
						try {
							Thread.sleep(MIN_WAIT);
							if (!paged) {
								paged = true;
								// doNext changes views, so it is posted to the UI thread through
								// the panel.
								questionPanel.post(new Runnable() {
									public void run() {
										doNext();
									}
								});
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};

			autoThread.start();
		}
	}

	private void initUI() {

		// Both panels are linked by setOther so navigateTo can alternate between them; only the
		// answering panels get the radio listener.
		if (mode == MODE_VIEW_ANSWER) {
			questionPanel = new QuestionPanel(this, QuestionPanel.MODE_SHOW_ANSWER);
			questionPanel.setIndex(0);
			QuestionPanel other = new QuestionPanel(this, QuestionPanel.MODE_SHOW_ANSWER);
			other.setIndex(1);
			questionPanel.setOther(other);
		} else {
			questionPanel = new QuestionPanel(this, QuestionPanel.MODE_NORMAL);
			questionPanel.setIndex(0);
			QuestionPanel other = new QuestionPanel(this, QuestionPanel.MODE_NORMAL);
			other.setIndex(1);
			questionPanel.setOther(other);

			other.setRadioSelectListener(this);
			questionPanel.setRadioSelectListener(this);
		}
		
		center = (ViewFlipper) findViewById(R.id.practice_center);
		// Panels are added in setIndex order, so the child index matches getIndex.
		center.addView(questionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		center.addView(questionPanel.getOther(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		center.setDisplayedChild(0);

		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnMode = (Button) findViewById(R.id.btn_mode);
		btnFavor = (Button) findViewById(R.id.btn_favor);
		
		btnPrevious.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				doPrevious();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doNext();
			}
		});

		// In browsing mode, btnMode toggles the favor flag and btnFavor goes home; viewAnswer
		// starts true so answers show from the first question.
		if (mode == MODE_VIEW_ANSWER) {
			btnMode.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_favor, 0, 0);
			btnMode.setText("收藏此题");
			btnMode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doFavor();
				}
			});

			btnFavor.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_cancel, 0, 0);
			btnFavor.setText("返回");
			btnFavor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MiscUtils.navigateToHome(PracticeActivity.this);
				}
			});
			viewAnswer = true;
		} else {
			btnMode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doMode();
				}
			});

			// In error mode btnFavor removes the question, and initTabBarForQuestion leaves this
			// label alone.
			if (mode == MODE_MY_ERROR) {
				btnFavor.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_remove, 0, 0);
				btnFavor.setText("移除此题");
				btnFavor.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doRemove();
					}
				});
			} else {
				btnFavor.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doFavor();
					}
				});
			}
		}

		countLabel = (TextView) findViewById(R.id.txt_label);
		
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(descTitle);

		ImageButton home = (ImageButton) findViewById(R.id.btn_home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiscUtils.navigateToHome(PracticeActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止自动翻页线程
		autoGo = false;
		// Saves the position that onCreate reads back in sequence mode.
		if (mode == MODE_PRACTICE_SEQUENCE) {
			Setting setting = MyApplication.getInstance().getSetting();
			setting.setLastPracticeIndex(currentIndex);
			setting.save();
		}
	}

	/**
	 * Callers must update currentIndex before calling, because the counter reads the field rather
	 * than index. The flip to the other panel plays whatever animation the caller set, and the
	 * counter reads like "3/120".
	 */
	private void navigateTo(int index) {
		// 切换到另一个面板显示题目
		questionPanel = questionPanel.getOther();
		center.setDisplayedChild(questionPanel.getIndex());
		questionPanel.displayQuestion(questionList.get(index), viewAnswer);
		initTabBarForQuestion();

		countLabel.setText((currentIndex + 1) + "/" + questionList.size());
	}

	private void initTabBarForQuestion() {
		if (mode != MODE_MY_ERROR) {

			// Button that carries the favor toggle in the current mode.
			final Button btn;
			if (mode == MODE_VIEW_ANSWER) {
				btn = btnMode;
			} else {
				btn = btnFavor;
			}

			final boolean nowFavor = questionPanel.getCurrentQuestion()
					.isFavor();
			// For example, moving from a favored question to an unfavored one gives nowFavor false
			// against previousFavor true, so the button is relabeled.
			if (previousFavor != nowFavor) {
				if (nowFavor) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.icon_favor2, 0, 0);
					btn.setText("取消收藏");
				} else {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.icon_favor1, 0, 0);
					btn.setText("收藏此题");
				}
				previousFavor = nowFavor;
			}
		}
	}

	private void doPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			center.setInAnimation(AnimationUtils.loadAnimation(
					PracticeActivity.this, R.anim.push_right_in));
			center.setOutAnimation(AnimationUtils.loadAnimation(
					PracticeActivity.this, R.anim.push_right_out));
			navigateTo(currentIndex);
		} else {
			Toast.makeText(this, "已经是第一题！", Toast.LENGTH_SHORT).show();
		}
	}

	private void doNext() {
		// At the last question a toast is shown instead, including when a correct answer triggers
		// auto-advance.
		if (currentIndex < questionList.size() - 1) {
			currentIndex++;
			center.setInAnimation(AnimationUtils.loadAnimation(
					PracticeActivity.this, R.anim.push_left_in));
			center.setOutAnimation(AnimationUtils.loadAnimation(
					PracticeActivity.this, R.anim.push_left_out));
			navigateTo(currentIndex);
		} else {
			Toast.makeText(this, "已经是最后一题！", Toast.LENGTH_SHORT).show();
		}
	}

	private void doMode() {
		// Applies to the current panel at once; the flag flip afterward also governs later
		// navigateTo calls.
		if (viewAnswer) {
			btnMode.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_mode_answer, 0, 0);
			btnMode.setText("查看答案");
			questionPanel.hideAnswer();
		} else {
			btnMode.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_mode_normal, 0, 0);
			btnMode.setText("答题模式");
			questionPanel.showAnswer();
		}
		viewAnswer = !viewAnswer;
	}

	/**
	 * Clears the error flag and drops the question from the saved error set and the list. The same
	 * index then points to the following question. Removing the last one wraps to 0: size 3 at
	 * index 2 becomes size 2, and 2 is not less than 2, so index 0 is shown. An emptied list
	 * finishes the screen.
	 */
	private void doRemove() {
		Question q = questionPanel.getCurrentQuestion();
		q.setError(false);
		Setting setting = MyApplication.getInstance().getSetting();
		setting.removeError(q.getIndex());

		questionList.remove(q);
		if (currentIndex < questionList.size()) {
			navigateTo(currentIndex);
		} else {
			if (!questionList.isEmpty()) {
				currentIndex = 0;
				navigateTo(currentIndex);
			} else {
				finish();
			}
		}
	}

	private void doFavor() {
		// Toggling changes the question's flag, so the following check sees a difference and
		// relabels the button.
		questionPanel.toggleFavor();
		initTabBarForQuestion();
	}

	private void initData() {
		List<Question> allQuestionList = MyApplication.getInstance().getAllQuestions();
		List<Question> list = new ArrayList<Question>();

		int carStyle = MyApplication.getInstance().getSetting().getCarStyle();

		switch (mode) {
		case MODE_PRACTICE_NORMAL:
			for (Question q : allQuestionList) {
				if (q.getLabel().startsWith(prefix)) {
					list.add(q);
				}
			}
			break;

		case MODE_PRACTICE_SEQUENCE: {

			// 排除 其它车型
			list = MiscUtils.copy(allQuestionList);
			List<Question> remove = new ArrayList<Question>();
			for (Question q : list) {

				int index = q.getSectionIndex();

				// Section indices of 10 or more are kept for every car style. carStyle 0 keeps
				// sections 0-6, 1 drops 7 and 9, and any other value drops 8 and 9.
				if (index >= 10) {
					// 不区分车型，保留
				} else {
					if (carStyle == 0) {
						if (index > 6) {// 7,8,9
							remove.add(q);
						}
					} else if (carStyle == 1) {
						if (index == 7 || index == 9) {
							remove.add(q);
						}
					} else {
						if (index == 8 || index == 9) {
							remove.add(q);
						}
					}
				}
			}
			// Removal happens after the loop because removing inside the for-each would throw
			// ConcurrentModificationException.
			list.removeAll(remove);
			break;
		}

		case MODE_PRACTICE_RANDOM: {
			Random random = new Random(System.currentTimeMillis());
			list = MiscUtils.copy(allQuestionList);

			// 排除 其它车型
			List<Question> remove = new ArrayList<Question>();
			for (Question q : list) {

				int index = q.getSectionIndex();

				if (index >= 10) {
					// 不区分车型，保留
				} else {
					if (carStyle == 0) {
						if (index > 6) {// 7,8,9
							remove.add(q);
						}
					} else if (carStyle == 1) {
						if (index == 7 || index == 9) {
							remove.add(q);
						}
					} else {
						if (index == 8 || index == 9) {
							remove.add(q);
						}
					}
				}
			}
			list.removeAll(remove);

			// 随机打乱顺序
			List<Question> temp = new ArrayList<Question>();
			// Repeatedly moves a random remaining element to temp, giving a shuffled order of the
			// filtered questions.
			while (!list.isEmpty()) {
				int index = random.nextInt(list.size());
				temp.add(list.get(index));
				list.remove(index);
			}
			list = temp;
			break;
		}

		case MODE_MY_FAVOR:
			for (Question q : allQuestionList) {
				if (q.isFavor() && q.getLabel().startsWith(prefix)) {
					list.add(q);
				}
			}
			break;

		case MODE_MY_ERROR:
			for (Question q : allQuestionList) {
				if (q.isError() && q.getLabel().startsWith(prefix)) {
					list.add(q);
				}
			}
			break;

		case MODE_VIEW_ANSWER:// 浏览答案
			// Resets selectedIndex to -1 on each exam question so earlier choices are not shown.
			list = MyApplication.getInstance().getExamQuestionList();

			for (Question q : list) {
				// 以前的结果不要了
				q.setSelectedIndex(-1);
			}
			break;
		}

		this.questionList = list;
	}

	@Override
	public void radioSelected(RadioButton b) {
		// Only the three practice modes auto-advance; favor mode passes this check but not the
		// inner one.
		if (mode != MODE_MY_ERROR && mode != MODE_VIEW_ANSWER) {
			Question q = questionPanel.getCurrentQuestion();

			if (mode == MODE_PRACTICE_NORMAL || mode == MODE_PRACTICE_RANDOM
					|| mode == MODE_PRACTICE_SEQUENCE) {// 章节、随机、顺序
				// A wrong choice leaves the question shown for another try.
				if (q.getAnswerIndex() == questionPanel.getSelectedIndex()) {
					paged = false;
					autoThread.interrupt();
				}
			}
		}
	}

	/**
	 * Minimum horizontal travel, in pixels, for a fling to count as navigation.
	 */
	private static final int MIN_DISTANCE = 120;
	
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Start x minus end x, with velocity ignored: a start at 400 and end at 200 gives 200,
		// which is over 120, so the next question is shown.
		float distance = e1.getX() - e2.getX();
		Log.i("FlingTrace", "onFling...:" + distance + ",velocityX:" + velocityX + "velocityY:" + velocityY);
		// 总是那开始点开始检查
		if (distance > MIN_DISTANCE) {
			doNext();
			return true;
		} else if (distance < -MIN_DISTANCE) {
			doPrevious();
			return true;
		}
		return false;
	}

	/**
	 * The remaining gesture callbacks do nothing and report the event as unhandled.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
