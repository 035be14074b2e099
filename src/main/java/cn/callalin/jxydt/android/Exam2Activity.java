/*
 * Runs a timed mock exam over a generated question list. The user moves between questions with
 * buttons or horizontal flings, answers through a QuestionPanel, and submits either from a
 * confirmation dialog or automatically when the 45-minute timer runs out. Two background threads
 * share state with the UI thread through volatile flags: the timer thread counts down once per
 * second and posts the remaining time, and the auto-advance thread moves to the next question
 * shortly after each answer. Submission scores the answers and opens the result screen with the
 * score and the used time, while the summary screen can return a question number to jump to.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Question;
import cn.callalin.jxydt.android.ui.QuestionPanel;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Exam2Activity extends Activity implements Runnable, QuestionPanel.RadioSelectListener, GestureDetector.OnGestureListener {
	/**
	 * Delay in milliseconds that the auto-advance thread sleeps between checks, so the next
	 * question appears about half a second after an answer.
	 */
	private static final long MIN_WAIT = 500;
	/**
	 * Minimum horizontal travel in pixels a fling needs before it turns the page; shorter flings
	 * are ignored.
	 */
	private static final int MIN_DISTANCE = 120;
	public static final int REQUEST_CODE = 100;
	public static final String RESULT_INDEX_KEY = "jk_result";
	// 秒表
	private TextView timerView;
	// 开始/结束时间
	private long startTime = -1;
	// 45分钟
	private static final long WARN_TIME = 2700000;
	/**
	 * Set to the submission instant before showResult runs; the used time is endTime minus
	 * startTime.
	 */
	private long endTime = -1;
	// 标题
	private TextView titleView;
	// 已答题数
	private int doneCount;
	private QuestionPanel questionPanel;
	private List<Question> allQuestions;
	/**
	 * Zero-based position in allQuestions of the question on screen; every change is followed by
	 * navigateTo.
	 */
	private int currentIndex;
	private Thread timerThread;
	/**
	 * Keeps the timer loop running; volatile because the UI thread clears it on submission and on
	 * destroy while the timer thread reads it.
	 */
	private volatile boolean go;
	private volatile boolean autoGo;
	private GestureDetector detector;
	private Thread autoThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam2);
		detector = new GestureDetector(this, this);
		initData();
		initUI();
		initOther();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches on the activity go to the gesture detector, which calls back onFling to
		// change question.
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Back does not leave the exam directly; it asks whether to submit.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			doConfirmFinish();
			processed = true;
		}
		else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	
	private void initData() {
		// Builds the question set for the car style chosen in settings and publishes it through
		// the application instance, so other screens can read the same list and its selections.
		allQuestions = MiscUtils.generateQuestions(MyApplication.getInstance().getSetting().getCarStyle());
		MyApplication.getInstance().setExamQuestionList(allQuestions);
	}

	private void initUI() {
		// 显示首页按钮
		ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiscUtils.navigateToHome(Exam2Activity.this);
			}
		});

		titleView = (TextView) findViewById(R.id.top_title);
		timerView = (TextView) findViewById(R.id.txt_timer);
		// 上一题		
		Button btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPrevious();
			}
		});
		
		// 下一题
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doNext();
			}
		});
		
		// 交卷
		Button btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doConfirmFinish();
			}
		});
		
		// 查看未做
		Button btnUnFinished = (Button) findViewById(R.id.btn_unfinished);
		btnUnFinished.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doShowOnFinished();
			}
		});
		
		// 标题
		updateTitleView();
		
		questionPanel = new QuestionPanel(this, QuestionPanel.MODE_EXAM);
		questionPanel.setRadioSelectListener(this);
		LinearLayout center = (LinearLayout) findViewById(R.id.exam_center);
		center.addView(questionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// 设置当前索引为首题索引
		currentIndex = 0;
		// Must come after questionPanel is created, since navigateTo draws into it.
		navigateTo(currentIndex);
	}
	
	private int getUnFinishedCount() {
		int unfinishedCount = 0;
		for(Question q : allQuestions) {
			// -1 marks a question with no selected option.
			if(q.getSelectedIndex() == -1) {
				unfinishedCount++;
			}
		}
		return unfinishedCount;
	}
	
	private void doConfirmFinish() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认");
		int unfinishedCount = getUnFinishedCount();
		if(unfinishedCount > 0) {
			builder.setMessage("您还有"+unfinishedCount+"题未完成，确定要交卷吗？");
		}
		else {
			builder.setMessage("您确定要交卷吗？");
		}
		// Not cancellable, so the user has to choose one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Recorded before showResult, which computes the used time from endTime. go is cleared
				// so the timer does not submit a second time at 45 minutes.
				endTime = System.currentTimeMillis();
				go = false;
				Exam2Activity.this.showResult();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void doShowOnFinished() {
		Intent intent = new Intent(this, ExamSummaryActivity.class);
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i< allQuestions.size(); i++) {
			Question q = allQuestions.get(i);
			if(q.getSelectedIndex() != -1) {
				// Numbers are 1-based, matching the labels in the summary grid.
				list.add(i+1);
			}
		}
		intent.putExtra(ExamSummaryActivity.INTENT_FINISHED_INDEX, list);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			int selectedIndex = data.getIntExtra(RESULT_INDEX_KEY, -1);
			if(selectedIndex != -1) {
				// Converts the 1-based number back to an index; for example, choosing 12 shows
				// allQuestions.get(11).
				currentIndex = selectedIndex-1;
				navigateTo(currentIndex);
			}
		}
	}
	
	private void doPrevious() {
		if(currentIndex > 0) {
			currentIndex--;
			navigateTo(currentIndex);
		}
		else {
			Toast.makeText(this, "已经是第一题！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doNext() {
		if(currentIndex < allQuestions.size()-1) {
			currentIndex++;
			navigateTo(currentIndex);
		}
		else {
			Toast.makeText(this, "已经是最后一题！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initOther() {
		// 启动计时
		go = true;
		timerThread = new Thread(this, "TimerThread");
		timerThread.start();
		
		autoGo = true;
		// Waits until radioSelected clears paged, then sets it again before posting, so each
		// answer advances at most once. The page change is posted because views may only be
		// touched on the UI thread.
		autoThread = new Thread() {
			public void run() {
				while(autoGo) {
					try {
						Thread.sleep(MIN_WAIT);
						if(!paged) {
							paged = true;
							questionPanel.post(new Runnable() {
								public void run() {
									if(currentIndex < allQuestions.size()-1) {
										currentIndex++;
										navigateTo(currentIndex);
									}
								}
							});
						}
					} catch (Exception e) {
						// An interrupt from radioSelected lands here; the loop then sleeps
						// MIN_WAIT again, so the advance comes a full wait after the latest
						// answer.
						e.printStackTrace();
					}
				}
			}
		};
		autoThread.start();
	}
	
	private void updateTitleView() {
		titleView.post(new Runnable() {
			public void run() {
				titleView.setText("模拟考试(已答"+doneCount+"题)");
				titleView.invalidate();
			}
		});
	}
	
	private void updateTimerView(final String time) {
		timerView.post(new Runnable() {
			public void run() {
				timerView.setText(time);
				timerView.invalidate();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flags ends both loops, and interrupt wakes the threads from sleep so they
		// see the change without waiting out the delay.
		go = false;
		if(timerThread != null) {
			timerThread.interrupt();
			timerThread = null;
		}
		
		autoGo = false;
		if(autoThread != null) {
			autoThread.interrupt();
			autoThread = null;
		}
	}
	
	private void navigateTo(int index) {
		questionPanel.displayQuestion(allQuestions.get(index));
	}
	
	/**
	 * 计算考试成绩
	 * @return
	 */
	private int calculateResult() {
		int totalCount = allQuestions.size();
		int rightCount = 0;
		for(int i = 0; i< totalCount; i++) {
			Question q = allQuestions.get(i);
			// A question counts only when the selected index equals the answer index; the result
			// screen treats this plain count as the score and compares it with 90.
			if(q.getSelectedIndex() == q.getAnswerIndex()) {
				rightCount++;
			}
		}
		return rightCount;
	}
	
	private void showResult() {
		Intent intent = new Intent(this, ExamResultActivity.class);
		int result = calculateResult();
		intent.putExtra(ExamResultActivity.INTENT_RESULT, result);
		// getUsedTime reads endTime, so callers must set endTime first.
		intent.putExtra(ExamResultActivity.INTENT_USED_TIME, getUsedTime(endTime));
		startActivity(intent);
	}
	
	/**
	 * 若干时间后，停止考试并自动交卷
	 */
	public void run() {
		// 记录考试开始时间
		startTime = System.currentTimeMillis();
		updateTimerView("45:00");
		// Each pass sleeps one second and shows the remaining time. Once 45 minutes have passed,
		// it records endTime and submits from this thread.
		while(go) {
			try {
				Thread.sleep(1000);
				long now = System.currentTimeMillis();
				String time = getRestTime(now);
				// 更新计时组件时间
				updateTimerView(time);
				long usedTime = now - startTime;
				if(usedTime >= WARN_TIME) {
					// 到时间后，交卷
					endTime = now;
					this.showResult();
					// Cleared after submission so the loop ends at its next check.
					go = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getRestTime(long to) {
		// 当前秒表时间
		long rest = (WARN_TIME - ((to-startTime)/1000*1000));
		return formatSeconds(rest);
	}
	
	private String formatSeconds(long passed) {
		// Splits whole seconds into minutes and seconds, each padded to two digits; 2,700,000 ms
		// gives 2700 s, that is 45 min 0 s, "45:00". Minutes are not wrapped into hours.
		int sec = (int) (passed/1000);
		int second = sec%60;
		int munite = sec/60;
		StringBuffer sb = new StringBuffer();
		if(munite < 10) {
			sb.append("0");
		}
		sb.append(munite).append(":");
		if(second < 10) {
			sb.append("0");
		}
		sb.append(second);
		return sb.toString();
	}
	
	private String getUsedTime(long to) {
		// Time from the timer thread's start to the given instant, in the same mm:ss form.
		long passed = to - startTime;
		return formatSeconds(passed);
	}
	
	/**
	 * Starts true so nothing advances before the first answer; radioSelected clears it and the
	 * auto-advance thread sets it back.
	 */
	private volatile boolean paged = true;  //指示是否已经翻页
	
	@Override
	public void radioSelected(RadioButton r) {
		// Each selection callback adds one to the answered count shown in the title.
		doneCount++;
		updateTitleView();
		
		paged = false;
		// Interrupting restarts the auto-advance thread's wait, so the page turns MIN_WAIT after
		// this answer.
		autoThread.interrupt();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive distance means the finger moved left. Example: moving from x 400 to x 250
		// gives 150, above 120, so the next question opens; moving from 250 to 400 gives -150 and
		// opens the previous one.
		float distance = e1.getX() - e2.getX();
		Log.i("HadesLee", "onFling...:"+distance+",velocityX:"+velocityX+"velocityY:"+velocityY);
		boolean handled = false;
		if(distance > MIN_DISTANCE) {
			handled = true;
			doNext();
		}
		else if(distance < -MIN_DISTANCE) {
			handled = true;
			doPrevious();
		}
		return handled;
	}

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
