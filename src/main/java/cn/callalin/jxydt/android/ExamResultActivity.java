/*
 * Shows the exam outcome passed in the launching intent: the number of right answers as the score,
 * and the used time. A failure image and message replace the defaults when the score is below 90.
 * The home button, the back button and the back key all return to the home screen, while another
 * button opens the practice screen in answer-view mode.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

/**
 * 考试结果
 */
public class ExamResultActivity extends Activity {
	public static final String INTENT_RESULT = "jk_result";
	public static final String INTENT_USED_TIME = "jk_usedTime";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam_result);
		initUI();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Back goes to the home screen rather than to the finished exam.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			MiscUtils.navigateToHome(this);
			processed = true;
		}
		else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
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
	
	private void initUI() {
		Intent intent = getIntent();
		// With no score extra, the default 90 is used, which counts as a pass.
		int result = intent.getIntExtra(INTENT_RESULT, 90);
		String usedTime = intent.getStringExtra(INTENT_USED_TIME);
		// A missing or empty used time falls back to the full 45:00.
		if(MiscUtils.isEmpty(usedTime)) {
			usedTime = "45:00";
		}
		// 低于90分为不及格
		if(result < 90) {
			ImageView imgResult = (ImageView) findViewById(R.id.img_result);
			imgResult.setImageResource(R.drawable.result_failure);
			TextView txtResult = (TextView) findViewById(R.id.txt_result);
			txtResult.setText("考试没通过，请加油！");
		}
		TextView txtBonus = (TextView) findViewById(R.id.txt_bonus);
		// Concatenation turns the int into text for the view.
		txtBonus.setText(""+result);
		TextView txtUsedTime = (TextView) findViewById(R.id.txt_used_time);
		txtUsedTime.setText(usedTime);

		ImageButton homeBtn = (ImageButton) findViewById(R.id.btn_home);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiscUtils.navigateToHome(ExamResultActivity.this);
			}
		});
		
		Button btnViewAnswer = (Button) findViewById(R.id.btn_ok);
		btnViewAnswer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ExamResultActivity.this, PracticeActivity.class);
				intent.putExtra("jk_descTitle", "查看答案");
				// Opens the practice screen to review answers rather than to take a new exam.
				intent.putExtra("jk_mode", PracticeActivity.MODE_VIEW_ANSWER);
				ExamResultActivity.this.startActivity(intent);
			}
		});
		
		Button btnBack = (Button) findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiscUtils.navigateToHome(ExamResultActivity.this);
			}
		});
	}
	
}
