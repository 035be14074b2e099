/*
 * Holds app-wide state reached through getInstance(): the Setting created at startup, the question
 * bank parsed lazily from a raw resource, the second-level section list, the current exam's
 * question list, and loaders for image assets and their captions. Questions are parsed once and
 * split into standard questions (section index below 10) and per-area lists keyed by area name.
 * The area stored in Setting picks which area list joins the standard list. Favor and error flags
 * on each Question are seeded from Setting at parse time.
 */
package cn.callalin.jxydt.android.data;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.callalin.jxydt.android.R;
import cn.callalin.jxydt.android.utils.DataUtils;
import cn.callalin.jxydt.android.utils.MiscUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 全局数据：设置、题库、考区题目、图示资源
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance() returns null until the framework has created the
	 * Application.
	 */
	private static MyApplication instance;

	// 事故图解、交警手势在assets中的目录，下标为style
	private static final String[] STYLE_FOLDERS = { null, "jjss/", "sgtj/" };
	private static final String PROPERTIES_NAME = "index.properties";

	private Setting setting;
	private List<Question> allQuestions;
	private List<Question> standardQuestions;
	private Map<String, List<Question>> provinceQuestions;
	private List<MiscUtils.SectionData> sectionSecondList;
	private List<Question> examQuestionList;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		setting = new Setting(this);
		Log.i(MiscUtils.GLOBAL_TAG, "MyApplication created");
	}

	public Setting getSetting() {
		return setting;
	}

	public DisplayMetrics getCurrentDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public String getSystemInfo() {
		DisplayMetrics dm = getCurrentDisplayMetrics();
		return "model=" + Build.MODEL + ",sdk=" + Build.VERSION.SDK_INT + ",release=" + Build.VERSION.RELEASE
				+ ",display=" + dm.widthPixels + "x" + dm.heightPixels + ",density=" + dm.density;
	}

	/**
	 * 题库每行一题：标签|章节下标|答案(A-D)|题目|选项1|选项2[|选项3|选项4]，索引为题目在题库中的位置
	 */
	private synchronized void loadQuestions() {
		// allQuestions doubles as the loaded flag, and because the method is synchronized,
		// concurrent first calls parse the resource only once.
		if (allQuestions != null) {
			return;
		}
		List<Question> all = new ArrayList<Question>();
		List<Question> standard = new ArrayList<Question>();
		Map<String, List<Question>> provinces = new HashMap<String, List<Question>>();
		String content = MiscUtils.readFromStream(getResources().openRawResource(R.raw.questions), "UTF-8");
		for (String line : DataUtils.readContentByLineFromContent(content)) {
			if (MiscUtils.isEmpty(line)) {
				continue;
			}
			String[] ss = line.split("\\|");
			// Fields 0 to 3 are label, section index, answer letter and question text, and every
			// later field is an option. A line with fewer than four fields makes this size
			// negative and throws.
			String[] options = new String[ss.length - 4];
			System.arraycopy(ss, 4, options, 0, options.length);
			// Example: a line L|3|C|text|o1|o2|o3|o4 gets the next index (the count so far),
			// section 3, four options and answerIndex 'C' - 'A' = 2. A non-numeric section field
			// throws NumberFormatException and aborts the whole load.
			Question q = new Question(all.size(), ss[0], Integer.parseInt(ss[1]), ss[3], options, ss[2].charAt(0) - 'A');
			q.setFavor(setting.isFavor(q.getIndex()));
			q.setError(setting.isError(q.getIndex()));
			all.add(q);
			if (q.getSectionIndex() < 10) {
				standard.add(q);
			} else {
				// 考区题目按标签前缀（如"jx."）归到对应的考区
				String area = MiscUtils.getProvinceAreaOfQuesionSection(q.getLabel().substring(0, q.getLabel().indexOf('.') + 1));
				if (!provinces.containsKey(area)) {
					provinces.put(area, new ArrayList<Question>());
				}
				provinces.get(area).add(q);
			}
		}
		// The lists are published only after the whole resource has parsed, with allQuestions
		// last. A failed parse therefore leaves the flag null, and the next call parses again.
		standardQuestions = standard;
		provinceQuestions = provinces;
		allQuestions = all;
	}

	public List<Question> getAllStandardQuestions() {
		loadQuestions();
		return standardQuestions;
	}

	public List<Question> getQuestionsByProvince(String area) {
		loadQuestions();
		// Setting's area starts as null; both a null area and an area with no questions give an
		// empty list rather than null.
		List<Question> list = area == null ? null : provinceQuestions.get(area);
		return list == null ? Collections.<Question> emptyList() : list;
	}

	/**
	 * 标准题目加上当前考区的题目
	 */
	public List<Question> getAllQuestions() {
		List<Question> list = MiscUtils.copy(getAllStandardQuestions());
		// Area questions are appended after the standard ones, so the standard questions stay in
		// order at the front.
		list.addAll(getQuestionsByProvince(setting.getArea()));
		return list;
	}

	public synchronized List<MiscUtils.SectionData> getSectionSecondList() {
		if (sectionSecondList == null) {
			sectionSecondList = new ArrayList<MiscUtils.SectionData>();
			String content = MiscUtils.readFromStream(getResources().openRawResource(R.raw.section_second), "UTF-8");
			for (String line : DataUtils.readContentByLineFromContent(content)) {
				String[] ss = line.split("\\|");
				// Only lines that split into exactly two fields, prefix then text, become entries.
				if (ss.length == 2) {
					MiscUtils.SectionData data = new MiscUtils.SectionData();
					data.prefix = ss[0];
					data.text = ss[1];
					sectionSecondList.add(data);
				}
			}
		}
		return sectionSecondList;
	}

	public int getCountBySectionPrefix(String prefix) {
		int count = 0;
		// Counts over the standard questions plus the current area's questions, rebuilding that
		// list on every call; a question counts when its label starts with the prefix.
		for (Question q : getAllQuestions()) {
			if (q.getLabel().startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	public int getFavorCount(int sectionIndex) {
		int count = 0;
		// Only standard questions are scanned, so area questions never add to this count or to
		// getErrorCount.
		for (Question q : getAllStandardQuestions()) {
			if (q.getSectionIndex() == sectionIndex && q.isFavor()) {
				count++;
			}
		}
		return count;
	}

	public int getErrorCount(int sectionIndex) {
		int count = 0;
		for (Question q : getAllStandardQuestions()) {
			if (q.getSectionIndex() == sectionIndex && q.isError()) {
				count++;
			}
		}
		return count;
	}

	public List<Question> getExamQuestionList() {
		return examQuestionList;
	}

	public void setExamQuestionList(List<Question> examQuestionList) {
		this.examQuestionList = examQuestionList;
	}

	public Properties loadPropertiesFromAssets(int style) {
		// A style outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return loadPropertiesFromTrafficAssets(STYLE_FOLDERS[style]);
	}

	public Drawable getDrawableByStyle(int style, String key) {
		return getDrawableForTrafficMark(STYLE_FOLDERS[style], key);
	}

	/**
	 * 读取目录下的index.properties（UTF-8），键为同目录下图片的文件名（不含.png），值为说明文字
	 */
	public Properties loadPropertiesFromTrafficAssets(String path) {
		Properties props = new Properties();
		try {
			props.load(new StringReader(DataUtils.readAssetFileContent(path + PROPERTIES_NAME)));
		} catch (Exception ex) {
			// Any read or parse failure is logged, and an empty or partly filled Properties is
			// returned, never null.
			Log.e(MiscUtils.GLOBAL_TAG, null, ex);
		}
		return props;
	}

	public Drawable getDrawableForTrafficMark(String path, String key) {
		InputStream is = null;
		try {
			is = getAssets().open(path + key + ".png");
			// The key also serves as the drawable's source name; a missing file is logged and
			// gives null.
			return Drawable.createFromStream(is, key);
		} catch (Exception ex) {
			Log.e(MiscUtils.GLOBAL_TAG, null, ex);
			return null;
		} finally {
			// Runs on both paths, including when open failed and is is still null.
			MiscUtils.close(is);
		}
	}
}
