/*
 * Lets the user pick an exam area from city data read by MiscUtils.readProvinceData, shown in a
 * list grouped by pinyin with a letter header at the start of each group and a fast-scroll letter
 * index. initData must run before initUI, because the adapter is built from list and the
 * current-area label shows selectedArea. Tapping a city name stores that text as the area in the
 * app settings, saves them and closes the screen.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.MyCityWithPinyin;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择考区界面
 */

public class SelectAreaActivity extends Activity {
	
	/**
	 * Area currently stored in the settings; a null value is replaced by a single space so the
	 * label shows blank.
	 */
	private String selectedArea;
	
	private List<MyCityWithPinyin> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_area);
		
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
		selectedArea = MyApplication.getInstance().getSetting().getArea();
		if (selectedArea == null)
			selectedArea = " ";
		list = MiscUtils.readProvinceData();
	}

	private void initUI() {
		((TextView)findViewById(R.id.top_title)).setText("考区选择");
		
		ListView listView = (ListView) findViewById(R.id.list_view);
		// No list divider, since each row shows its own separator line view when it is not a
		// section header.
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		listView.setAdapter(new AlphabetCityAdapter(this, list));
		// Fast scroll takes its letter overlay and jump targets from the adapter's SectionIndexer
		// methods.
		listView.setFastScrollEnabled(true);
		listView.setFocusable(false);

		TextView currentCity = (TextView)findViewById(R.id.current_area);
		currentCity.setText(selectedArea);
		
	}
	
	/**
	 * The area is written and saved before finish, so whichever screen resumes next can read the
	 * new setting.
	 */
	private void returnToCaller(String area) {
		MyApplication.getInstance().getSetting().setArea(area);
		MyApplication.getInstance().getSetting().save();
		finish();
	}
	
	
	/**
	 * Adapter that treats each run of equal pinyin values as one section: sections holds each
	 * run's pinyin in list order, and showSectionList holds its first character for the
	 * fast-scroll overlay.
	 */
	private class AlphabetCityAdapter extends ArrayAdapter<MyCityWithPinyin> implements SectionIndexer {

		private LayoutInflater inflater;
		private List<String> sections;
		private List<String> showSectionList;
		private View.OnClickListener onClickCity;
		
		public AlphabetCityAdapter(Context context, 
				List<MyCityWithPinyin> items) {
			super(context, R.layout.select_area_item, items);
			inflater = LayoutInflater.from(context);
			sections = new ArrayList<String>();
			showSectionList = new ArrayList<String>();

			// items are grouped by pinyin; collect each distinct group once
			String last = getItem(0).pinyin;
			sections.add(last);
			String current;
			for (int i = 1; i < getCount(); i++) {
				current = getItem(i).pinyin;
				// Only a change between neighbouring items opens a new section, so items must
				// arrive sorted by pinyin; e.g. pinyin values A, A, B give sections [A, B].
				if (!MiscUtils.isEquals(last, current)) {
					last = current;
					sections.add(last);
				}
			}
			
			for (String s : sections) {
				showSectionList.add("" + s.charAt(0));
			}
			
			// One listener is shared by every row; it saves the label's displayed text, so the
			// stored area is the city name exactly as shown.
			onClickCity = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					returnToCaller(tv.getText().toString());
				}
			};
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemCache holder;
			
			// A new row is inflated once and its child views are cached in a ListItemCache tag;
			// recycled rows reuse the tag, and the shared click listener stays attached from
			// inflation.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_area_item, null);
				holder = new ListItemCache();
				holder.header = convertView.findViewById(R.id.select_city_list_item_bg_letter);
				holder.headerLabel = (TextView) convertView.findViewById(R.id.select_city_list_item_letter);
				holder.line = convertView.findViewById(R.id.select_city_list_item_bg_line);
				convertView.setTag(holder);
				
				holder.label = (TextView) convertView.findViewById(R.id.select_city_list_item_text);
				holder.label.setOnClickListener(onClickCity);
			} else {
				holder = (ListItemCache)convertView.getTag();
			}
			
			int section = getSectionForPosition(position);

			// A header is shown on the first row of each section, with the separator line hidden;
			// e.g. if rows 0 and 1 are in section 0 and row 2 is in section 1, rows 0 and 2 get
			// headers.
			if (position == 0 || section != getSectionForPosition(position-1)) {
				holder.header.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
				holder.headerLabel.setText(sections.get(section));
			} else {
				holder.header.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
			}
			
			holder.label.setText(getItem(position).name);
			
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose pinyin equals the section's; 0 is returned when
			// none matches.
			for (int i = 0; i < getCount(); i++) {
				if (MiscUtils.isEquals(getItem(i).pinyin, sections.get(section))) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Maps a row to its section by searching the sections list for the row's pinyin.
			return sections.indexOf(getItem(position).pinyin);
		}

		@Override
		public Object[] getSections() {
			return showSectionList.toArray();
		}
	}
	
	/**
	 * Per-row holder stored as the view tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static final class ListItemCache {
		public View header;
		public TextView headerLabel;
		public TextView label;
        public View line;
    }
}
