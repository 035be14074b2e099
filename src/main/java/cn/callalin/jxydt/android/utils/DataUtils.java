/*
 * Reads text assets bundled with the app through the application's AssetManager, decoding them as
 * UTF-8. readWeizhangCityData builds on readContentByLine, which loads a whole asset via readFile
 * and splits it into lines. The parsed city list is cached in a static field after the first call.
 * Read errors are printed and turned into null or empty results instead of being thrown.
 */
package cn.callalin.jxydt.android.utils;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.MyCityWithPinyin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUtils {

	/**
	 * Null means not yet loaded; once built, the same list instance is returned to every caller.
	 */
	private static List<MyCityWithPinyin> weizhangCityList = null;

	/**
	 * Each pinyin key can carry several city names, and each name becomes its own entry tagged
	 * with that key; "b:X,Y" yields two entries both with pinyin "b". If the asset is missing, an
	 * empty list is built and cached, so the asset is not read again.
	 */
	public static List<MyCityWithPinyin> readWeizhangCityData() {
		if (weizhangCityList == null) {
			weizhangCityList = new ArrayList<MyCityWithPinyin>();
			String assetFileName = "data/city_of_weizhang.txt";
			List<String> lines = readContentByLine(assetFileName);
			// each line: "pinyin:city1,city2,..."
			for (String line : lines) {
				String[] tmpArr = line.split(":");
				String pinyin = tmpArr[0];
				String[] chineseArr = tmpArr[1].split(",");
				for (String item : chineseArr) {
					MyCityWithPinyin one = new MyCityWithPinyin(item, pinyin);
					weizhangCityList.add(one);
				}
			}
		}
		return weizhangCityList;
	}

	/**
	 * Returns null if opening or reading fails; the finally block closes the stream even after a
	 * successful return.
	 */
	public static String readFile(String assetFileName) {
		InputStream is = null;
		try {
			is = MyApplication.getInstance().getAssets().open(assetFileName);
			return DataUtils.readFromStream(is, "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			MiscUtils.close(is);
		}
		return null;
	}

	/**
	 * An empty or unreadable asset yields an immutable empty list, so callers can iterate without
	 * a null check.
	 */
	public static final List<String> readContentByLine(String assetFileName) {
		String content = readFile(assetFileName);
		if (MiscUtils.isEmpty(content)) {
			return Collections.emptyList();
		} else {
			return readContentByLineFromContent(content);
		}
	}

	/**
	 * readLine strips line terminators. If an exception occurs mid-read, the lines collected so
	 * far are returned.
	 */
	public static final List<String> readContentByLineFromContent(String content) {
		List<String> ret = new ArrayList<String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new StringReader(content));
			String line = null;
			while ((line = br.readLine()) != null) {
				ret.add(line);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			MiscUtils.close(br);
		}
		return ret;
	}

	public static final String readAssetFileContent(String filePath) {
		InputStream is = null;
		try {
			is = MyApplication.getInstance().getAssets().open(filePath);
			return DataUtils.readFromStream(is, "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			MiscUtils.close(is);
		}
		return null;
	}

	/**
	 * Decodes in 1024-char chunks. On an exception it returns whatever was decoded up to that
	 * point, so the result may be partial. The stream is left open for the caller to close.
	 */
	public static String readFromStream(InputStream is, String encode) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					encode));
			int len = 0;
			char[] cbuf = new char[1024];
			while ((len = br.read(cbuf)) != -1) {
				sb.append(cbuf, 0, len);
			}
			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	private DataUtils() {
	}
}
