/*
 * Pairs a place name with its pinyin; both fields are public and mutable.
 */
package cn.callalin.jxydt.android.data;

/**
 * 带拼音分组的地区名
 */
public class MyCityWithPinyin {
	public String name;
	public String pinyin;

	public MyCityWithPinyin(String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
	}
}
