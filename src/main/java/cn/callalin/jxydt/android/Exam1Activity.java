/*
 * Shows the exam intro screen. The car type saved in Setting is shown as one of three strings, OK
 * opens Exam2Activity, and Cancel closes this screen; resume and pause go to MobclickAgent.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;

import com.mobclick.android.MobclickAgent;

/**
 * 模拟考试说明：显示所选车型，开始考试
 */
public class Exam1Activity extends Activity {

	/**
	 * Position i holds the label for carStyle i, in the same order as RADIO_IDS in
	 * SelectCarActivity.
	 */
	private static final int[] CAR_STYLE_TEXTS = { R.string.select_car_radio1, R.string.select_car_radio2,
			R.string.select_car_radio3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam1);

		((TextView) findViewById(R.id.top_title)).setText("模拟考试");
		int carStyle = MyApplication.getInstance().getSetting().getCarStyle();
		// Setting defaults carStyle to -1 until a type is picked, and any value outside 0..2
		// leaves txt_car_style with its layout text rather than indexing past the array.
		if (carStyle >= 0 && carStyle < CAR_STYLE_TEXTS.length) {
			((TextView) findViewById(R.id.txt_car_style)).setText(CAR_STYLE_TEXTS[carStyle]);
		}

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Exam1Activity.this, Exam2Activity.class));
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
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
}
