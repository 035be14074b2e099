/*
 * Lets the user pick one of three car types. The saved carStyle preselects its radio button, and a
 * new pick is stored as its position in RADIO_IDS, saved to preferences, and closes the screen.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Setting;

import com.mobclick.android.MobclickAgent;

/**
 * 车型选择：0、1、2依次对应三个选项
 */
public class SelectCarActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	private static final int[] RADIO_IDS = { R.id.radio1, R.id.radio2, R.id.radio3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_car);

		((TextView) findViewById(R.id.top_title)).setText("车型选择");
		RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
		int carStyle = MyApplication.getInstance().getSetting().getCarStyle();
		// An unset carStyle of -1, or any out-of-range value, leaves every button unchecked.
		if (carStyle >= 0 && carStyle < RADIO_IDS.length) {
			group.check(RADIO_IDS[carStyle]);
		}
		// The listener is attached after the preselecting check, so restoring the saved choice
		// does not save again and finish the screen at once.
		group.setOnCheckedChangeListener(this);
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checkedId not in RADIO_IDS, such as -1 after clearCheck, matches no entry and changes
		// nothing.
		for (int i = 0; i < RADIO_IDS.length; i++) {
			if (RADIO_IDS[i] == checkedId) {
				Setting setting = MyApplication.getInstance().getSetting();
				setting.setCarStyle(i);
				setting.save();
				finish();
			}
		}
	}
}
