/*
 * Shows the question chapters as a list whose behaviour depends on the mode extra in the launching
 * intent: plain practice, favourites or wrong answers. buildMainTextList fills the row titles and
 * records each row's question prefix in prefixMap by position. buildSecondTextList fills the
 * matching count text and, outside practice mode, countList in the same row order, with a total
 * row first. onResume rewrites those counts in place. onItemClick reads prefixMap and countList by
 * the clicked position to open PracticeActivity or SectionPractice2Activity. The car style setting
 * decides whether chapter 8, chapter 9 or neither is shown, and a non-empty area prefix adds a
 * last area row.
 */
package cn.callalin.jxydt.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionPractice1Activity extends MyListActivity {

	public static final String INTENT_MODE = "jk_mode";

	public static final int MODE_PRACTICE = 1;
	public static final int MODE_MY_FAVOR = 2;
	public static final int MODE_MY_ERROR = 3;

	/**
	 * Maps list position to question prefix. It is filled only by addToList, so its keys match the
	 * row order built in buildMainTextList.
	 */
	private Map<Integer, String> prefixMap = new HashMap<Integer, String>();
	/**
	 * Per-row question counts in favourite and error modes, with index 0 holding the total. It
	 * stays empty in practice mode, which never reads it.
	 */
	private List<Integer> countList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// A missing extra falls back to practice mode, which keeps the fixed counts and skips this
		// refresh.
		int mode = intent.getIntExtra(INTENT_MODE, MODE_PRACTICE);
		if (mode != MODE_PRACTICE) {
			int carStyle = MyApplication.getInstance().getSetting().getCarStyle();
			int allCount = 0;
			// Row 0 is the total, so chapter rows start at 1.
			int index = 1;
			// Loop value i is the chapter number and i - 1 its count index. For car style 1,
			// chapters 1 to 7 fill rows 1 to 7, chapter 8 is skipped and chapter 9 fills row 8.
			// These skips must match buildMainTextList, or counts land on the wrong rows.
			for (int i = 1; i < 10; i++) {
				// 判断类型
				if (carStyle == 1 && i == 8) {
					continue;
				}	
				if (carStyle == 2 && i == 9) {
					continue;
				}
				if (carStyle == 0 && (i == 8 || i == 9)) {
					continue;
				}
				
				int count;
				if (mode == MODE_MY_ERROR) {
					count = MyApplication.getInstance().getErrorCount(i - 1);
				} else {
					count = MyApplication.getInstance().getFavorCount(i - 1);
				}
				allCount += count;
				dataList.get(index).put("secondText", count + "题");
				// ArrayList.set needs countList to have been filled already by
				// buildSecondTextList. Otherwise it throws IndexOutOfBoundsException.
				countList.set(index, count);
				index++;
			}
			String qPrefix = MiscUtils.getCurrentAreaQuestionPrefix();
			if (!MiscUtils.isEmpty(qPrefix)) {
				int count;
				if (mode == MODE_MY_ERROR) {
					count = MiscUtils.getErrorCountOfCurrentArea();
				} else {
					count = MiscUtils.getFavorCountOfCurrentArea();
				}
				allCount += count;
				countList.set(index, count);
				dataList.get(index).put("secondText", count + "题");
			}
			
			dataList.get(0).put("secondText", allCount + "题");
			countList.set(0, allCount);
			// Assumes the adapter behind the list is a SimpleAdapter.
			SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
			listView.invalidate();
		}

		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Intent intent;
		int mode = getIntent().getIntExtra(INTENT_MODE, MODE_PRACTICE);
		switch(mode){
		case MODE_PRACTICE:
			// In practice mode there is no total row, so position 0 is chapter "1.".
			String prefix = prefixMap.get(pos);

			// The area row goes straight to practice instead of to a second-level section list.
			if (prefix.equals(MiscUtils.getCurrentAreaQuestionPrefix())) {
				// 用户选择的当前区域
				intent = new Intent(this, PracticeActivity.class);
				String area = MyApplication.getInstance().getSetting().getArea();
				intent.putExtra("jk_descTitle", area+"专题练习");
				intent.putExtra("jk_prefix", prefix);
				intent.putExtra("jk_mode", PracticeActivity.MODE_PRACTICE_NORMAL);
				startActivity(intent);
				break;
			}

			// 练习方式，二级章节
			ArrayList<String> mainTextList = new ArrayList<String>();
			ArrayList<String> prefixList = new ArrayList<String>();
			prefixList.add(prefix);
			// The first entry uses the chapter prefix itself, covering the whole chapter.
			mainTextList.add(prefix + "0 本章全部");

			List<MiscUtils.SectionData> list = MyApplication.getInstance().getSectionSecondList();
			for (MiscUtils.SectionData data : list) {
				// Keeps only second-level sections whose prefix begins with the chapter prefix,
				// for example "1." for chapter 1.
				if (data.prefix.startsWith(prefix)) {
					prefixList.add(data.prefix);
					mainTextList.add(data.prefix + " " + data.text);
				}
			}
			intent = new Intent(this, SectionPractice2Activity.class);
			intent.putStringArrayListExtra("jk_mainTextList", mainTextList);
			intent.putStringArrayListExtra("jk_prefixList", prefixList);
			startActivity(intent);
			break;
			
		case MODE_MY_FAVOR:	
			// The total row has an empty prefix.
			String prefix1 = prefixMap.get(pos);
			int count = countList.get(pos);
			// A row with no saved questions shows a toast and opens nothing.
			if (count == 0) {
				Toast.makeText(getApplicationContext(), "当前选项为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			intent = new Intent(this, PracticeActivity.class);
			intent.putExtra("jk_descTitle", "我的收藏");
			intent.putExtra("jk_prefix", prefix1);
			intent.putExtra("jk_mode", PracticeActivity.MODE_MY_FAVOR);
			startActivity(intent);
			break;
			
		case MODE_MY_ERROR:
			String prefix2 = prefixMap.get(pos);
			int count2 = countList.get(pos);
			if (count2 == 0) {
				Toast.makeText(getApplicationContext(), "当前选项为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			intent = new Intent(this, PracticeActivity.class);
			intent.putExtra("jk_descTitle", "我的错题");
			intent.putExtra("jk_prefix", prefix2);
			intent.putExtra("jk_mode", PracticeActivity.MODE_MY_ERROR);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Each call adds one title and stores its prefix under pos. Callers increment pos once per
	 * call so map keys stay equal to list indexes.
	 */
	private void addToList(List<String> list, int pos, String prefix, String text) {
		list.add(text);
		prefixMap.put(pos, prefix);
	}

	@Override
	protected List<String> buildMainTextList() {
		List<String> list = new ArrayList<String>();
		Intent intent = getIntent();
		int mode = intent.getIntExtra(INTENT_MODE, MODE_PRACTICE);
		int pos = 0;
		if(mode == MODE_MY_ERROR){
			// Favourite and error modes put an "all" row at position 0, which moves every chapter
			// down by one.
			addToList(list, pos++, "", "所有错题");
		}else if (mode == MODE_MY_FAVOR) {
			addToList(list, pos++, "", "所有收藏");
		}
		addToList(list, pos++, "1.", getResources().getString(R.string.section1));
		addToList(list, pos++, "2.", getResources().getString(R.string.section2));
		addToList(list, pos++, "3.", getResources().getString(R.string.section3));
		addToList(list, pos++, "4.", getResources().getString(R.string.section4));
		addToList(list, pos++, "5.", getResources().getString(R.string.section5));
		addToList(list, pos++, "6.", getResources().getString(R.string.section6));
		addToList(list, pos++, "7.", getResources().getString(R.string.section7));
		int carStyle = MyApplication.getInstance().getSetting().getCarStyle();
		// Car style 1 shows chapter 9 and style 2 shows chapter 8. Any other style shows neither.
		if (carStyle == 1) {
			addToList(list, pos++, "9.", getResources().getString(R.string.section9));
		} else if (carStyle == 2) {
			addToList(list, pos++, "8.", getResources().getString(R.string.section8));
		}
		String area = MyApplication.getInstance().getSetting().getArea();
		String qPrefix = MiscUtils.getCurrentAreaQuestionPrefix();
		if (!MiscUtils.isEmpty(qPrefix)) {
			addToList(list, pos++, qPrefix, area+"专题练习");
		}

		return list;
	}

	@Override
	protected List<String> buildSecondTextList() {
		int carStyle = MyApplication.getInstance().getSetting().getCarStyle();
		
		Intent intent = getIntent();
		int mode = intent.getIntExtra(INTENT_MODE, MODE_PRACTICE);
		
		List<String> list = new ArrayList<String>();
		if(mode != MODE_PRACTICE){
			int count;
			int allCount = 0;
			// Index i is chapter i + 1. The skips here match the chapter rows added in
			// buildMainTextList.
			for (int i = 0; i < 9; i++) {
				if (carStyle == 1 && i == 7) {
					continue;
				}	
				if (carStyle == 2 && i == 8) {
					continue;
				}
				if (carStyle == 0 && (i == 7 || i == 8)) {
					continue;
				}
				
				if (mode == MODE_MY_ERROR) {
					 count = MyApplication.getInstance().getErrorCount(i);
				}else{
					 count = MyApplication.getInstance().getFavorCount(i);
				}
				allCount += count;
				list.add(count + "题");
				countList.add(count);
			}
			String qPrefix = MiscUtils.getCurrentAreaQuestionPrefix();
			if (!MiscUtils.isEmpty(qPrefix)) {
				if (mode == MODE_MY_ERROR) {
					 count = MiscUtils.getErrorCountOfCurrentArea();
				} else {
					 count = MiscUtils.getFavorCountOfCurrentArea();
				}
				allCount += count;
				list.add(count + "题");
				countList.add(count);
			}
			Log.i("TestUser", "allCount="+allCount);
			// Inserting the total at index 0 after the loop places it on the "all" row in both
			// lists.
			list.add(0, allCount+"题");
			countList.add(0, allCount);
		}else{
			// Practice mode uses fixed per-chapter counts. The eighth entry follows the same car
			// style choice as the titles.
			list.add("190题");
			list.add("158题");
			list.add("153题");
			list.add("78题");
			list.add("84题");
			list.add("38题");
			list.add("24题");
			if (carStyle == 1) {
				list.add("68题");
			} else if (carStyle == 2) {
				list.add("57题");
			}
			String qPrefix = MiscUtils.getCurrentAreaQuestionPrefix();
			if (!MiscUtils.isEmpty(qPrefix)) {
				// The area row's count comes from getCountOfCurrentProvince, not from favourite or
				// error counts.
				int count = MiscUtils.getCountOfCurrentProvince();
				list.add(count + "题");
			}
		}
		
		return list;
	}

}
