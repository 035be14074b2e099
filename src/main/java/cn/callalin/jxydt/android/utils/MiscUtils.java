/*
 * Static helpers for an exam-practice app. Province names map to question-set prefixes through an
 * asset file that is read once into a shared map, and the current area from the app settings
 * selects which province questions are counted or sampled. Exams are built by drawing random
 * standard questions per label category and then five province questions. The rest covers network
 * and proxy setup, parsing, stream reading and formatting.
 */
package cn.callalin.jxydt.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.callalin.jxydt.android.MainActivity;
import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.MyCityWithPinyin;
import cn.callalin.jxydt.android.data.Question;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MiscUtils {

	public static final String GLOBAL_TAG = "HadesLee";
	public static final int MAX_GRPS_RETRY_COUNT = 5; // GPRS 如果加载失败的时尝试的次数
	public static boolean DEBUG = false;

	/**
	 * Lazy cache of province name to question prefix, filled on the first getProvincePrefix call
	 * and then reused by every lookup.
	 */
	private static Map<String, String> provinceMap;
	/**
	 * Lazy cache of readProvinceData results; the same list instance is returned on every later
	 * call.
	 */
	private static List<MyCityWithPinyin> provinceList;

	/**
	 * 根据题目集合的前缀（省份的缩写）找到对应的省份
	 */
	public static String getProvinceAreaOfQuesionSection(String prefix) {
		String province = null;
		// The result is ignored; the call only makes sure provinceMap is loaded before it is
		// scanned, since the map starts out null.
		getProvincePrefix("北京");
		// Reverse lookup by linear scan over values; returns null when no province has this
		// prefix.
		for (Map.Entry<String, String> entry : provinceMap.entrySet()) {
			if (entry.getValue().equals(prefix)) {
				province = entry.getKey();
				break;
			}
		}
		return province;
	}

	/**
	 * 获得现在所在有地区的题目集合的前缀
	 */
	public static String getCurrentAreaQuestionPrefix() {
		String area = MyApplication.getInstance().getSetting().getArea();
		return getProvincePrefix(area);
	}

	public static int getErrorCountOfCurrentArea() {
		String province = MyApplication.getInstance().getSetting().getArea();
		List<Question> questionList = MyApplication.getInstance().getQuestionsByProvince(province);
		int count = 0;
		for (Question q : questionList) {
			if (q.isError())
				count++;
		}
		return count;
	}

	public static int getFavorCountOfCurrentArea() {
		String province = MyApplication.getInstance().getSetting().getArea();
		List<Question> questionList = MyApplication.getInstance().getQuestionsByProvince(province);
		int count = 0;
		for (Question q : questionList) {
			if (q.isFavor())
				count++;
		}
		return count;
	}

	public static int getCountOfCurrentProvince() {
		String province = MyApplication.getInstance().getSetting().getArea();
		List<Question> questionList = MyApplication.getInstance().getQuestionsByProvince(province);
		return questionList.size();
	}

	/**
	 * 获得某个省份的缩写----定义为题目集合的前缀
	 */
	private static String getProvincePrefix(String province) {
		if (provinceMap == null) {
			provinceMap = new HashMap<String, String>();
			// Each line is "province:prefix"; a line without a colon throws
			// ArrayIndexOutOfBoundsException, and a repeated province keeps the last prefix read.
			List<String> list = DataUtils.readContentByLine("data/province2p");
			for (String s : list) {
				String[] ss = s.split(":");
				provinceMap.put(ss[0], ss[1]);
			}
		}
		return provinceMap.get(province);
	}

	public static int getCurrentAreaErrorCount() {
		return 0;
	}

	public static int getCurrentAreaFavorCount() {
		return 0;
	}

	/*
	 * 读取考区数据，分类显示
	 */
	public static List<MyCityWithPinyin> readProvinceData() {

		if (provinceList == null) {
			provinceList = new ArrayList<MyCityWithPinyin>();
			String assetFileName = "data/province.txt";
			List<String> ss = DataUtils.readContentByLine(assetFileName);
			for (String s : ss) {
				// Line format is "pinyin:city1,city2,…"; every city on the line becomes its own
				// entry tagged with that line's pinyin key.
				String[] temp = s.split(":");
				String pinyin = temp[0];
				String[] cities = temp[1].split(",");
				for (String city : cities) {
					provinceList.add(new MyCityWithPinyin(city, pinyin));
				}
			}
		}
		return provinceList;
	}

	public static class SectionData {
		public String prefix;
		public String text;
	}

	public static String formatDate(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);

	}

	public static boolean isEquals(Object obj1, Object obj2) {
		// Null-safe equality: two nulls count as equal, and one null against a non-null is false.
		return obj1 != null ? obj1.equals(obj2) : obj2 != null ? obj2.equals(obj1) : obj1 == obj2;
	}

	/**
	 * Returns false only when there is no active network. As a side effect it sets the global
	 * HttpUtils proxy: it is enabled when a mobile link has an APN proxy and disabled for Wi-Fi or
	 * a mobile link without one.
	 */
	public static boolean checkNetworkEnabled(Context context) {
		boolean enabled = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			enabled = false;
		} else {
			int type = info.getType();
			if (type != ConnectivityManager.TYPE_WIFI) {
				Log.i(MiscUtils.GLOBAL_TAG, "current use mobile for connection");
				APNUtils.MyProxy proxy = APNUtils.getMyProxy(context);
				if (proxy == null) {
					Log.i(MiscUtils.GLOBAL_TAG, "***mobile,useProxy=false");
					// 不需要代理
					HttpUtils.disableProxy();
				} else {
					Log.i(MiscUtils.GLOBAL_TAG, "***mobile,useProxy=true");
					HttpUtils.enableProxy(proxy.getHost(), proxy.getPort());
				}
			} else {
				HttpUtils.disableProxy();
				Log.i(MiscUtils.GLOBAL_TAG, "current use wifi for connection");
			}
		}

		return enabled;
	}

	public static void navigateToHome(Activity from) {
		Intent intent = new Intent(from, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task, so back
		// does not return to them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
	}

	/**
	 * Shallow copy: the new list holds the same element references, so callers can remove from it
	 * without touching the source.
	 */
	public static <T> List<T> copy(List<T> list) {
		List<T> copy = new ArrayList<T>();
		for (T t : list) {
			copy.add(t);
		}
		return copy;
	}

	public static int parseInt(String s) {
		// -1 is returned for any unparsable or null input, so a real "-1" cannot be told apart
		// from a failure.
		int i = -1;
		try {
			i = Integer.parseInt(s);
		} catch (Exception ex) {

		}
		return i;
	}

	public static int parseColor(String color) {
		int i = Color.BLACK;
		if (!TextUtils.isEmpty(color)) {
			String value = color.startsWith("#") ? color.substring(1) : color;
			try {
				// OR-ing with opaque black forces full alpha, e.g. "#FF0000" gives 0xFFFF0000. An
				// eight-digit value above 7FFFFFFF overflows parseInt and takes the transparent
				// branch.
				i = Color.BLACK | Integer.parseInt(value, 16);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				i = Color.TRANSPARENT;
			}
		}
		return i;
	}

	public static String readFromStream(InputStream input, String encoding) {
		StringBuilder sb = new StringBuilder();
		try {
			// The stream is not closed here; the caller owns it and can pass it to close().
			BufferedReader br = new BufferedReader(new InputStreamReader(input, encoding));
			char[] buffer = new char[512];
			while (true) {
				int length = br.read(buffer);
				if (length == -1)
					break;
				sb.append(buffer, 0, length);
			}
		} catch (Exception ex) {
			// On a read error the text gathered so far is still returned.
			ex.printStackTrace();
		}
		return sb.toString();
	}

	public static String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if (TextUtils.isEmpty(imei)) {
			// Falls back to a fixed string so callers never receive null or empty.
			imei = "123";
		}
		Log.i(GLOBAL_TAG, "imei=" + imei);
		return imei;
	}

	public static String getAllowedLocationPrividers(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	}

	public static void assertTrue(boolean b, String error) {
		if (!b)
			throw new RuntimeException(error);
	}

	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * Type 0, 1 or 2 picks a weight table; any other type returns null. In each table, index i is
	 * the number of questions drawn whose label starts with "i+1.". The entries sum to 95, leaving
	 * five slots for province questions.
	 */
	public static List<Question> generateQuestions(int type) {
		String province = MyApplication.getInstance().getSetting().getArea();
		List<Question> questionList = MyApplication.getInstance().getQuestionsByProvince(province);
		List<Question> list;
		switch (type) {
		case 0:
			int[] chances = new int[10];
			chances[0] = 25;
			chances[1] = 20;
			chances[2] = 20;
			chances[3] = 10;
			chances[4] = 10;
			chances[5] = 5;
			chances[6] = 5;
			list = generateByChance(chances, questionList);
			break;
		case 1:
			int[] c1 = new int[10];
			c1[0] = 25;
			c1[1] = 15;
			c1[2] = 20;
			c1[3] = 10;
			c1[4] = 10;
			c1[5] = 5;
			c1[6] = 5;
			c1[8] = 5;
			list = generateByChance(c1, questionList);
			break;
		case 2:
			int[] c2 = new int[10];
			c2[0] = 25;
			c2[1] = 15;
			c2[2] = 20;
			c2[3] = 10;
			c2[4] = 10;
			c2[5] = 5;
			c2[6] = 5;
			c2[7] = 5;
			list = generateByChance(c2, questionList);
			break;
		default:
			list = null;
		}
		return list;
	}

	private static List<Question> generateByChance(int[] chances, List<Question> provinceQuesions) {
		if (isEmpty(provinceQuesions)) {
			// With no province questions, category 1 takes the five spare slots, e.g.
			// 25+20+20+10+10+5+5 = 95, plus 5 gives 100, which the sum check then requires.
			chances[0] += 5;
	
			int total = 0;
			int length = chances.length;
			if (length != 10) {
				throw new IllegalArgumentException("chances' length must be 10 ");
			}
			for (int i = 0; i < length; i++) {
				total += chances[i];
			}
			if (total != 100) {
				throw new IllegalArgumentException("the sum of chances must be 100 ");
			}
		}
		// Seeded from the clock, so calls in the same millisecond draw the same sequence.
		Random random = new Random(System.currentTimeMillis());

		List<Question> result = new ArrayList<Question>();

		int examIndex = 1;
		List<Question> all = MyApplication.getInstance().getAllStandardQuestions();
		int allSize = all.size();

		for (int i = 0; i < chances.length; i++) {
			int count = chances[i];
			if (count == 0) {
				continue;
			}

			List<Question> temp = new ArrayList<Question>();
			String prefix = (i + 1) + ".";

			for (int j = 0; j < allSize; j++) {
				Question q = all.get(j);

				// The trailing dot keeps prefix "1." from matching labels such as "10.".
				if (q.getLabel().startsWith(prefix)) {
					temp.add(q);

				}
			}
			// Each category must have at least as many labeled questions as it is asked to draw.
			if (temp.size() < count) {
				throw new IllegalArgumentException("the chance must be less than the max count!");
			}
			int addCount = 0;

			// Removing each pick from temp draws without repetition within a category. examIndex
			// numbers the exam from 1 across all categories. The Question objects themselves are
			// changed, and selectedIndex -1 clears any earlier answer.
			do {
				int nextIndex = random.nextInt(temp.size());
				Question question = temp.get(nextIndex);
				result.add(question);
				temp.remove(nextIndex);
				question.setExamIndex(examIndex);
				question.setSelectedIndex(-1);
				examIndex++;

				addCount++;

			} while (addCount != count);
		}
		if (!isEmpty(provinceQuesions)) {
			List<Question> temp = copy(provinceQuesions);
			// Needs at least five province questions; with fewer, nextInt(0) throws
			// IllegalArgumentException.
			for (int i = 0; i < 5; i++) {
				int nextIndex = random.nextInt(temp.size());
				Question question = temp.get(nextIndex);
				result.add(question);
				temp.remove(nextIndex);
				question.setExamIndex(examIndex);
				question.setSelectedIndex(-1);
				examIndex++;
			}
			return result;
		} else {
			return result;
		}
	}

	public static <T> List<T> generateRandom(List<T> source, int count) {
		// count equal to the source size is allowed and returns every element in random order; the
		// source list is left unchanged.
		if (source.size() < count) {
			throw new IllegalArgumentException("the count must be less than the source size");
		}
		List<T> temp = copy(source);
		List<T> gen = new ArrayList<T>();
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < count; i++) {
			int index = random.nextInt(temp.size());
			gen.add(temp.get(index));
			temp.remove(index);
		}
		return gen;
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ex) {
				Log.w(GLOBAL_TAG, null, ex);
			}
		}
	}

	public static String formatDateTime(Date date, String pattern) {

		// A new formatter is built per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
}
