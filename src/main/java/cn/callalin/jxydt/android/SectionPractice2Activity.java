/*
 * Builds a list of practice sections from two parallel string lists passed in the launching
 * Intent, showing each section's text beside a question count looked up by its prefix. Tapping a
 * row opens PracticeActivity in normal practice mode for that row's prefix. onCreate requests the
 * no-title feature, sets the layout, then calls initUI to fill the list. onResume and onPause
 * report the session to MobclickAgent.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionPractice2Activity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Extra keys the caller must fill with ArrayList<String> values; the lists are read side by
	 * side by index, so the main text list needs at least as many entries as the prefix list.
	 */
	public static final String INTENT_PREFIX_LIST = "jk_prefixList";
	public static final String INTENT_MAIN_TEXT_LIST = "jk_mainTextList";
	
	/**
	 * Keys into each row map; only the main and second text are bound to views, while the prefix
	 * rides along in the map so onItemClick can read it back.
	 */
	private static final String KEY_MAIN_TEXT = "jk_mainText";
	private static final String KEY_SECOND_TEXT = "jk_secondText";
	private static final String KEY_PREFIX = "jk_prefix";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);

		initUI();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent sees each visible session start and end.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		Intent intent = getIntent();
		ArrayList<String> prefixList = intent.getStringArrayListExtra(INTENT_PREFIX_LIST);
		ArrayList<String> mainTextList = intent.getStringArrayListExtra(INTENT_MAIN_TEXT_LIST);
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Both extras must be present, since the loop reads the prefix list's size and indexes the
        // main text list with the same i.
        for (int i = 0; i < prefixList.size(); i++) {
        	String prefix = prefixList.get(i);
        	String mainText = mainTextList.get(i);
        	// The count becomes the second line of the row, e.g. a count of 25 shows "25题".
        	int count = MyApplication.getInstance().getCountBySectionPrefix(prefix);
        	
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put(KEY_MAIN_TEXT, mainText);
        	map.put(KEY_SECOND_TEXT, "" + count + "题");
        	map.put(KEY_PREFIX, prefix);
        	list.add(map);
        }

        // Binds KEY_MAIN_TEXT to list_item_main_text and KEY_SECOND_TEXT to list_item_second_text
        // in each list_item row.
        SimpleAdapter adapter = new SimpleAdapter(
        		getApplicationContext(),
        		list, 
        		R.layout.list_item, 
        		new String[] {KEY_MAIN_TEXT, KEY_SECOND_TEXT}, 
        		new int[]{R.id.list_item_main_text, R.id.list_item_second_text});

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
	
		
		((TextView)findViewById(R.id.top_title)).setText("章节练习");
        
        ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
        btnHome.setVisibility(View.VISIBLE);
        btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiscUtils.navigateToHome(SectionPractice2Activity.this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the HashMap built in initUI; the unchecked cast holds for this use because
		// only the String under KEY_PREFIX is read from it.
		Map<String, String> map = (Map<String,String>) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, PracticeActivity.class);
		// Starts the practice screen with a fixed title, the tapped section's prefix and normal
		// practice mode.
		intent.putExtra("jk_descTitle", "章节练习");
		intent.putExtra("jk_prefix", map.get(KEY_PREFIX));
		intent.putExtra("jk_mode", PracticeActivity.MODE_PRACTICE_NORMAL);
		startActivity(intent);
	}
}
