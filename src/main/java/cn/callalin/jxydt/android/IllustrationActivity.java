/*
 * Shows a pageable series of images with text, one entry at a time, from a properties set loaded
 * through MyApplication according to intent extras. onCreate reads the extras and collects every
 * key except the title into a sorted list, then wires the buttons and shows the entry at
 * currentIndex. The previous and next buttons and horizontal flings go through doPrevious and
 * doNext, which move the index and call showContent to refresh the image, the text and the
 * position label. Style 3 loads its properties and drawables from a traffic-mark path and also
 * shows the title entry as a second heading.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * 招牌图标界面展示
 */
public class IllustrationActivity extends Activity implements GestureDetector.OnGestureListener {

	public static final String INTENT_TITLE_DESC_KEY = "jk_titleDesc";
	public static final String INTENT_STYLE_KEY = "jk_styleKey";
	public static final String INTENT_TRAFFIC_MARK_PATH = "jk_trafficMarkPath";// 交通标志icon

	private static final String TITLE_KEY = "title";

	/**
	 * Minimum horizontal travel, in the units of MotionEvent.getX, that a fling must cover before
	 * it turns the page.
	 */
	private static final int MIN_DISTANCE = 120;

	private List<String> keyList;
	private Properties props;

	private ImageView imageView;
	private TextView textView;
	private TextView textLabel;
	/**
	 * Index into keyList, starting at 0; doPrevious and doNext keep it between 0 and
	 * keyList.size() - 1.
	 */
	private int currentIndex;
	private int currentStyle;
	private GestureDetector detector;
	private String trafficMarkPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the window rejects the request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.illustration);
		detector = new GestureDetector(this, this);
		// Order matters: initUI reads props for the style 3 heading, and showContent needs both
		// keyList and the views, so keyList must not be empty.
		initData();
		initUI();
		showContent();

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
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private void initData() {
		Intent intent = getIntent();
		trafficMarkPath = intent.getStringExtra(INTENT_TRAFFIC_MARK_PATH);
		// Without the extra, style 1 is used.
		currentStyle = intent.getIntExtra(INTENT_STYLE_KEY, 1);
		keyList = new ArrayList<String>();
		// style 3 shows traffic marks loaded from the given path
		if (currentStyle == 3) {
			props = MyApplication.getInstance()
					.loadPropertiesFromTrafficAssets(trafficMarkPath);
		} else {
			props = MyApplication.getInstance()
					.loadPropertiesFromAssets(currentStyle);
		}
		// The title entry is left out so it never appears as a page of its own.
		for (Object key : props.keySet()) {
			if (!TITLE_KEY.equals(key)) {
				keyList.add(String.valueOf(key));
			}
		}

		// Properties keys come out in hash order, so sorting fixes the page order; the sort is by
		// string, so "10" comes before "2".
		Collections.sort(keyList);

	}

	private void initUI() {

		Intent intent = getIntent();

		imageView = (ImageView) findViewById(R.id.image_view);
		textView = (TextView) findViewById(R.id.text_view);
		textLabel = (TextView) findViewById(R.id.txt_label);

		TextView titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(intent.getStringExtra(INTENT_TITLE_DESC_KEY));

		if (currentStyle == 3) {
			TextView secondTitle = (TextView) findViewById(R.id.second_title);
			View secondLine = findViewById(R.id.second_line);
			secondTitle.setVisibility(View.VISIBLE);
			secondLine.setVisibility(View.VISIBLE);
			textView.setGravity(Gravity.CENTER);
			secondTitle.setText(props.getProperty(TITLE_KEY));
		}

		Button previousBtn = (Button) findViewById(R.id.btn_previous);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPrevious();
			}
		});
		Button nextBtn = (Button) findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});

		ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiscUtils.navigateToHome(IllustrationActivity.this);
			}
		});

	}

	private void doPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			showContent();
		} else {
			Toast.makeText(IllustrationActivity.this, "已经是第一张！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void doNext() {
		// With 5 keys, the index stops at 4 and any further request only shows the toast.
		if (currentIndex < keyList.size() - 1) {
			currentIndex++;
			showContent();
		} else {
			Toast.makeText(IllustrationActivity.this, "已经是最后一张！",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showContent() {
		// The key selects both the drawable and the text, so image and text always belong to the
		// same entry.
		String key = keyList.get(currentIndex);
		Drawable drawable = null;
		if (currentStyle == 3) {
			drawable = MyApplication.getInstance()
					.getDrawableForTrafficMark(trafficMarkPath, key);
		} else {
			drawable = MyApplication.getInstance()
					.getDrawableByStyle(currentStyle, key);
		}

		String content = props.getProperty(key);

		imageView.setImageDrawable(drawable);

		textView.setText(content);

		// The label is one-based: index 2 of 5 keys shows "3/5".
		textLabel.setText((currentIndex + 1) + "/" + keyList.size());

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = true;
		// A positive diff means the finger moved left: a start at x 400 and an end at 250 give
		// 150, which is over 120, so the next page shows. Velocity is only logged.
		float diff = e1.getX() - e2.getX();
		Log.i("DevUser", "onFling...:" + diff + ",velocityX:" + velocityX
				+ "velocityY:" + velocityY);
		if (diff > MIN_DISTANCE) {
			doNext();
		} else if (diff < -MIN_DISTANCE) {
			doPrevious();
		} else {
			// Returning false reports that a short swipe was not handled.
			result = false;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
