/*
 * Parses an update server reply in properties format into read-only fields. from() is the only way
 * to build one, and the getters return what it parsed.
 */
package cn.callalin.jxydt.android.data;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * 更新服务器的应答，格式为properties：needUpdate、forceUpdate、version、title、description、site、fileSize、url
 */
public class UpdateInfo {

	private boolean needUpdate;
	private boolean forceUpdate;
	private String version;
	private String title;
	private String description;
	private String site;
	private String fileSize;
	private String url;

	/**
	 * 空应答返回null
	 */
	public static UpdateInfo from(String content) throws IOException {
		// Null, empty or whitespace-only content gives null instead of an object.
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		Properties props = new Properties();
		props.load(new StringReader(content));
		UpdateInfo info = new UpdateInfo();
		// parseBoolean is true only for "true" in any letter case, so a missing or misspelled flag
		// reads as false.
		info.needUpdate = Boolean.parseBoolean(props.getProperty("needUpdate"));
		info.forceUpdate = Boolean.parseBoolean(props.getProperty("forceUpdate"));
		// Missing keys leave the string fields null, and a malformed escape in the content makes
		// load throw.
		info.version = props.getProperty("version");
		info.title = props.getProperty("title");
		info.description = props.getProperty("description");
		info.site = props.getProperty("site");
		info.fileSize = props.getProperty("fileSize");
		info.url = props.getProperty("url");
		return info;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public String getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getSite() {
		return site;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getUrl() {
		return url;
	}
}
