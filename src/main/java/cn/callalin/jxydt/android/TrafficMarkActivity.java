/*
 * Lists eleven traffic sign and road marking categories; tapping one opens IllustrationActivity
 * with style key 3 and the asset folder for that category. The labels in initUI and the folder
 * array in the click listener are matched by position, so adding or reordering a category means
 * changing both arrays.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficMarkActivity extends Activity {

	private static final String KEY_MAIN_TEXT = "mainText";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		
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

	
	private void initUI() {
		((TextView)findViewById(R.id.top_title)).setText("交通标志");
		
		ListView listView = (ListView) findViewById(R.id.list_view);

		// Display order; the label at index i belongs to the folder at assetPathList[i].
		String[] mainTextList = new String[] {
				"道路施工安全标志", 
				"道路施工安全设施设置示例",
				"辅助标志",
				"禁令标志",
				"警告标志",
				"旅游区标志",
				"指路标志",
				"指示标志",
				"禁止标线",
				"警告标线",
				"指示标线"
		};

		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mainTextList.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_MAIN_TEXT, mainTextList[i]);
			dataList.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				dataList, R.layout.list_item3, 
				new String[] { KEY_MAIN_TEXT, }, 
				new int[] { R.id.list_item_main_text });

		// Rows carry only their label; the tapped position alone selects the folder.
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// asset folders, in the same order as mainTextList
				String[] assetPathList = new String[] {
						"trafficMark/a/",
						"trafficMark/b/",
						"trafficMark/c/",
						"trafficMark/d/",
						"trafficMark/g/",
						"trafficMark/h/",
						"trafficMark/i/",
						"trafficMark/k/",
						"trafficMark/e/",
						"trafficMark/f/",
						"trafficMark/j/",
				};
	
				// The folders do not follow letter order relative to the labels, e.g. position 8,
				// "禁止标线", maps to "trafficMark/e/", so the array must be edited by position.
				Intent intent = new Intent(TrafficMarkActivity.this, IllustrationActivity.class);
				intent.putExtra("jk_styleKey", 3);
				intent.putExtra("jk_titleDesc", "交通标志");
				// The folder path ends with a slash and is passed as the jk_trafficMarkPath extra.
				intent.putExtra("jk_trafficMarkPath", assetPathList[position]);
				startActivity(intent);
			}
		});
	}
}
