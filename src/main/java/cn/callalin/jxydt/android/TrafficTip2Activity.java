/*
 * Shows a text asset whose path arrives in the launching Intent, read as UTF-8 into a TextView,
 * plus a home button. A failure while opening or reading prints the stack trace, and the home
 * button is set up either way.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.io.InputStream;

public class TrafficTip2Activity extends Activity {
	/**
	 * Path of the text file, relative to the app's assets directory.
	 */
	public static final String INTENT_ASSET_PATH = "jk_assetPath";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traffic_tip);
		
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
		String filePath = getIntent().getStringExtra(INTENT_ASSET_PATH);
		
		TextView content = (TextView) findViewById(R.id.text_view);
		// Declared outside the try so the finally block can close it whichever step fails.
		InputStream is = null;
		try {
			is = getAssets().open(filePath);
			String text = MiscUtils.readFromStream(is, "UTF-8");
			content.setText(text);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			MiscUtils.close(is);
		}
		
		
		// The home button is hidden by default in the layout's state and made visible here;
		// tapping it calls MiscUtils.navigateToHome.
		ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
        btnHome.setVisibility(View.VISIBLE);
        btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiscUtils.navigateToHome(TrafficTip2Activity.this);
			}
		});
	}
}
