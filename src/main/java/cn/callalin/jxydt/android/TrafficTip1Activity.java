/*
 * Lists four driving tip topics; tapping one opens TrafficTip2Activity with the path of the
 * matching text asset, chosen by the row's position.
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

public class TrafficTip1Activity extends Activity {
	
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
		((TextView)findViewById(R.id.top_title)).setText("车考提示");
		
		ListView listView = (ListView) findViewById(R.id.list_view);
		
		// Order must match assetPathList in the click listener, which is indexed by position.
		String[] ss = {"考试技巧", "路考口诀", "省油秘籍", "爱车养护"};

		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ss.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_MAIN_TEXT, ss[i]);
			dataList.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				dataList, R.layout.list_item3, 
				new String[] { KEY_MAIN_TEXT, }, 
				new int[] { R.id.list_item_main_text });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebuilt on each click; e.g. tapping the second row (position 1) passes
				// "trafficTip/lkkj.txt".
				String[] assetPathList = new String [] {
						"trafficTip/ksjq.txt",
						"trafficTip/lkkj.txt",
						"trafficTip/symj.txt",
						"trafficTip/acyh.txt"
				};
	
				Intent intent = new Intent(TrafficTip1Activity.this, TrafficTip2Activity.class);
				// Uses TrafficTip2Activity's own key constant, so sender and receiver agree on the
				// extra name.
				intent.putExtra(TrafficTip2Activity.INTENT_ASSET_PATH, assetPathList[position]);
				startActivity(intent);
			}
		});
	}
	
	
}
