/*
 * Loads every stored setting into fields when constructed and writes them all back in one commit
 * on save(). Setters change only the fields, so changes not saved are lost with the object.
 * Favorite and error question indexes are kept as sorted sets and stored as comma-separated
 * strings.
 */
package cn.callalin.jxydt.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

/**
 * 用户设置，保存在SharedPreferences中，调用save()后写入
 */
public class Setting {

	private static final String PREFS_NAME = "jxydt_setting";

	private SharedPreferences prefs;

	private int carStyle;
	private String area;
	private int lastPracticeIndex;
	private long lastUpdateTime;
	private String lastUpdateDate;
	private int dayInterval;
	private String storedVersion;
	// 收藏和错题的题目索引
	private Set<Integer> favorSet;
	private Set<Integer> errorSet;

	public Setting(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A value of -1 for carStyle and lastPracticeIndex means never set; area and storedVersion
		// default to null.
		carStyle = prefs.getInt("carStyle", -1);
		area = prefs.getString("area", null);
		lastPracticeIndex = prefs.getInt("lastPracticeIndex", -1);
		lastUpdateTime = prefs.getLong("lastUpdateTime", -1);
		lastUpdateDate = prefs.getString("lastUpdateDate", "");
		dayInterval = prefs.getInt("dayInterval", 0);
		storedVersion = prefs.getString("storedVersion", null);
		favorSet = readIndexes("favor");
		errorSet = readIndexes("error");
	}

	public synchronized void save() {
		// commit writes synchronously on the calling thread. Because save() is synchronized, it
		// cannot run while another thread changes the index sets through the synchronized methods
		// below.
		prefs.edit().putInt("carStyle", carStyle).putString("area", area)
				.putInt("lastPracticeIndex", lastPracticeIndex)
				.putLong("lastUpdateTime", lastUpdateTime)
				.putString("lastUpdateDate", lastUpdateDate)
				.putInt("dayInterval", dayInterval)
				.putString("storedVersion", storedVersion)
				.putString("favor", join(favorSet)).putString("error", join(errorSet))
				.commit();
	}

	private Set<Integer> readIndexes(String key) {
		Set<Integer> set = new TreeSet<Integer>();
		// An empty or missing value splits into one empty string, which is skipped, giving an
		// empty set; a non-numeric entry throws NumberFormatException out of the constructor.
		for (String s : prefs.getString(key, "").split(",")) {
			if (s.length() > 0) {
				set.add(Integer.valueOf(s));
			}
		}
		return set;
	}

	/**
	 * TreeSet iterates in ascending order, so {40, 3, 12} is written as "3,12,40", and an empty
	 * set is written as an empty string.
	 */
	private static String join(Set<Integer> set) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : set) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(i);
		}
		return sb.toString();
	}

	public int getCarStyle() {
		return carStyle;
	}

	public void setCarStyle(int carStyle) {
		this.carStyle = carStyle;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getLastPracticeIndex() {
		return lastPracticeIndex;
	}

	public void setLastPracticeIndex(int lastPracticeIndex) {
		this.lastPracticeIndex = lastPracticeIndex;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public int getDayInterval() {
		return dayInterval;
	}

	public String getStoredVersion() {
		return storedVersion;
	}

	public void setStoredVersion(String storedVersion) {
		this.storedVersion = storedVersion;
	}

	/**
	 * These methods change only memory; callers such as QuestionPanel call save() afterwards to
	 * persist.
	 */
	public synchronized boolean isFavor(int index) {
		return favorSet.contains(index);
	}

	public synchronized void setFavor(int index, boolean favor) {
		if (favor) {
			favorSet.add(index);
		} else {
			favorSet.remove(index);
		}
	}

	public synchronized boolean isError(int index) {
		return errorSet.contains(index);
	}

	/**
	 * Adding an index that is already present changes nothing, since the set ignores duplicates.
	 */
	public synchronized void addError(int index) {
		errorSet.add(index);
	}

	public synchronized void removeError(int index) {
		errorSet.remove(index);
	}
}
