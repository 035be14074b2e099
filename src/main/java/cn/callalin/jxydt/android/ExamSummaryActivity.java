/*
 * Shows a grid of question numbers from 1 to 100 so the user can jump to one of them in the exam.
 * The exam screen passes the 1-based numbers of answered questions. Two radio buttons switch the
 * grid between all numbers and only unanswered ones, and answered cells get a different
 * background. Tapping a cell returns its number to the caller and closes the screen; cell height
 * comes from the screen width and orientation.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试情况摘要
 */
public class ExamSummaryActivity extends Activity {
	public static final String INTENT_FINISHED_INDEX = "jk_finished_index";
	
	private RadioButton allRB;
	private RadioButton unfinishedRB;
	private GridView gridView;
	private int gridItemWidth;
	/**
	 * 1-based numbers of answered questions, never null after initData; an absent extra becomes an
	 * empty list.
	 */
	private List<Integer> finishedIndexList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // 隐藏标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		initData();
		initUI();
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
	
	private void initData() {
		Intent intent = getIntent();
		finishedIndexList = intent.getIntegerArrayListExtra(INTENT_FINISHED_INDEX);
		if(finishedIndexList == null) {
			finishedIndexList = new ArrayList<Integer>();
		}
	}
	
	private void initUI() {
		setContentView(R.layout.exam_summary);

		// 显示首页按钮
		ImageButton homeBtn = (ImageButton) findViewById(R.id.btn_home);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiscUtils.navigateToHome(ExamSummaryActivity.this);
			}
		});
		
		allRB = (RadioButton) findViewById(R.id.btn_show_all);
		allRB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two buttons are unchecked by hand, so each click clears the other one.
				unfinishedRB.setChecked(false);
				showAllQuestions();
			}
		});
		
		unfinishedRB = (RadioButton) findViewById(R.id.btn_show_unfinished);
		unfinishedRB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allRB.setChecked(false);
				showUnFinishedQuestions();
			}
		});
		
		gridView = (GridView) findViewById(R.id.exam_summary_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Grid items are the Integer question numbers, not positions.
				if(obj != null && obj instanceof Integer) {
					ExamSummaryActivity.this.doSelectItem((Integer)obj);
				}
			}
		});
		
		// 设置每个格子宽度
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			gridItemWidth = MyApplication.getInstance().getCurrentDisplayMetrics().widthPixels/10 - 4;
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			gridItemWidth = MyApplication.getInstance().getCurrentDisplayMetrics().widthPixels/5 - 4;
		}
		
		showAllQuestions();
	}
	
	private void doSelectItem(int index) {
		Intent intent = new Intent();
		// Returns the 1-based number; Exam2Activity subtracts one to get the index.
		intent.putExtra(Exam2Activity.RESULT_INDEX_KEY, index);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void showAllQuestions() {
		List<Integer> list = new ArrayList<Integer>(100);
		// Numbers run to a fixed 100 whatever the length of the exam list.
		for(int i =1; i<=100; i++) {
			list.add(i);
		}
		MyGridViewAdapter adapter = new MyGridViewAdapter(list);
		gridView.setAdapter(adapter);
		gridView.invalidate();
	}
	
	private void showUnFinishedQuestions() {
		List<Integer> list = new ArrayList<Integer>(100);
		for(int i =1; i<=100; i++) {
			// A number is listed only when it is absent from the answered list.
			if(!finishedIndexList.contains(i)) {
				list.add(i);
			}
		}
		MyGridViewAdapter adapter = new MyGridViewAdapter(list);
		// A fresh adapter, and with it an empty view cache, replaces the old one on every switch.
		gridView.setAdapter(adapter);
		gridView.invalidate();
	}
	
	private class MyGridViewAdapter extends BaseAdapter {
		/**
		 * 数据源
		 */
		private List<Integer> list;
		/**
		 * 缓存界面组件，提高滑滚速度
		 */
		private Map<Integer, TextView> cache = null;
		public MyGridViewAdapter(List<Integer> list) {
			this.list = list;
			this.cache = new HashMap<Integer, TextView>();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are cached by position and convertView is not reused, so each position keeps
			// its own view, built once, for the life of this adapter.
			TextView textView = cache.get(position);
			if(textView == null) {
				// 重新生成组件
				textView = new TextView(ExamSummaryActivity.this);
				// 设置格子高度
				textView.setHeight(gridItemWidth);
				// 设置文字大小
				textView.setTextSize(22);
				// 设置字体颜色
				int[][] states = new int[2][1];
				states[0] = new int[1];
				states[1] = new int[1];
				// ColorStateList picks the first spec that matches, so an enabled cell always
				// takes the first color, and the second color applies only to a cell that is
				// disabled and focused.
				states[0][0] = android.R.attr.state_enabled;
				states[1][0] = android.R.attr.state_focused;
				int[] colors = new int[2];
				colors[0] = 0xFFABABAB;
				colors[1] = 0xFFFFFFFF;
				ColorStateList csl = new ColorStateList(states, colors);
				textView.setTextColor(csl);
				
				textView.setPadding(0, 0, 0, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setText(String.valueOf(list.get(position)));
				// Answered numbers get the second selector background and unanswered ones the
				// first.
				if(finishedIndexList.contains(list.get(position))) {
					// 设置按钮背景
					textView.setBackgroundResource(R.drawable.exam_summary_textview_selector2);
				}
				else {
					textView.setBackgroundResource(R.drawable.exam_summary_textview_selector1);
				}
				
				cache.put(position, textView);
			}

			return textView;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("HadesLee", "+++onConfigurationChanged");
		// Rebuilds the whole layout so the cell height is recomputed for the new orientation; the
		// grid goes back to showing all numbers.
		initUI();
	}
}
