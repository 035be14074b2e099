/*
 * Shows a fixed four-entry menu of traffic illustration topics and starts a different screen for
 * each tapped position. Positions 0 and 2 both open IllustrationActivity and differ only in the
 * style key and title passed. Position 1 opens TrafficMarkActivity and position 3 opens
 * TrafficTip1Activity.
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

public class TrafficMainActivity extends Activity {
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
		((TextView)findViewById(R.id.top_title)).setText("交通图示");
		
		ListView listView = (ListView) findViewById(R.id.list_view);
		
		// The switch in onItemClick picks its target by position, so the order here must stay
		// aligned with its cases.
		String[] ss = {"事故图解", "交通标志", "交警手势", "车考提示"};

		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ss.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_MAIN_TEXT, ss[i]);
			dataList.add(map);
		}

		// list_item3 rows bind only the main text.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				dataList, R.layout.list_item3, 
				new String[] { KEY_MAIN_TEXT, }, 
				new int[] { R.id.list_item_main_text });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				
				// Only positions 0 to 3 have a case, so any other position starts nothing.
				switch (position) {
				case 0:
					intent = new Intent(TrafficMainActivity.this, IllustrationActivity.class);
					// Style key 2 with the accident title; position 2 below uses style key 1 with
					// the hand-signal title.
					intent.putExtra("jk_styleKey", 2);
					intent.putExtra("jk_titleDesc", "事故图解");
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(TrafficMainActivity.this, TrafficMarkActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(TrafficMainActivity.this, IllustrationActivity.class);
					intent.putExtra("jk_styleKey", 1);
					intent.putExtra("jk_titleDesc", "交警手势");
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(TrafficMainActivity.this, TrafficTip1Activity.class);
					startActivity(intent);
					break;
				}
				
			}
		});
		
	}
}
