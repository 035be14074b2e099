/*
 * Shows a title-less screen whose header reads 关于 and whose body shows the app name, then " V",
 * then ConnUtils.getVersionName(). Resume and pause are reported to MobclickAgent.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.callalin.jxydt.android.utils.ConnUtils;

import com.mobclick.android.MobclickAgent;

/**
 * 关于
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.top_title)).setText("关于");
		((TextView) findViewById(R.id.text_view)).setText(getString(R.string.app_name) + " V" + ConnUtils.getVersionName());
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
