/*
 * Builds an update request from device, app and carrier details and sends it to a remote update
 * endpoint, parsing the reply into an UpdateInfo. requestUpdateInfo delegates to
 * requestUpdateInfoNET, which checks that a network is available, collects each value from the
 * getters, URL-encodes it and appends it to a query string. The request then goes through
 * HttpUtils.httpGet. A missing network or a null reply surfaces as an IOException rather than a
 * null result.
 */
package cn.callalin.jxydt.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.callalin.jxydt.android.R;
import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.UpdateInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ConnUtils {

	/**
	 * Public entry point; throws IOException when no network is available or the request returns
	 * no body.
	 */
	public static UpdateInfo requestUpdateInfo() throws IOException {
		return requestUpdateInfoNET();
	}

	public static String getRen(){
		return MyApplication.getInstance().getResources().getString(R.string.ren);
	}
	public static String getVr(){
		return MyApplication.getInstance().getResources().getString(R.string.vr);
	}
	public static String getSys(){
		return Build.ID;
	}
	/**
	 * Maps the carrier to a one-letter code, first by the upper-cased operator name, then by IMSI
	 * prefix, and finally falls back to the upper-cased operator name itself. For example, "cmcc"
	 * becomes "CMCC" and yields "M", while an unlisted name with no matching prefix is returned
	 * unchanged.
	 */
	public static String getNet(){

		TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-casing makes the name lookup case-insensitive against the upper-case map keys.
		String operatorName = telephonyManager.getNetworkOperatorName().toUpperCase();
		Map<String, String> map = new HashMap<String, String>();
		map.put("CHINA MOBILE", "M");
		map.put("CMCC", "M");
		map.put("CHINA UNICOM", "C");
		map.put("CHINA TELECOM", "T");
		String str = map.get(operatorName);
		if (str == null) {
			// fall back to the IMSI prefix (MCC + MNC) to identify the carrier
			String operator = telephonyManager.getSubscriberId();
			if (operator != null) {
				if (operator.startsWith("46000") || operator.startsWith("46002")) {
					str = "M";
				} else if (operator.startsWith("46001")) {
					str = "C";
				} else if (operator.startsWith("46003")) {
					str = "T";
				}
			}
			if (str == null) {
				str = operatorName;
			}
		}
		return str;
	}

	/**
	 * Stays -1 when the package lookup throws.
	 */
	public static int getVersionCode() {
		int versionCode = -1;
		try {
			versionCode = MyApplication.getInstance().getPackageManager().getPackageInfo(
					MyApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Prefers the version stored in settings. Only when that is empty does it read the installed
	 * package's versionName, keeping the literal if the lookup throws.
	 */
	public static String getVersionName() {
		String storedVersion = MyApplication.getInstance().getSetting().getStoredVersion();

		if (MiscUtils.isEmpty(storedVersion)) {
			storedVersion = "1.2.0.0";

			try {
				storedVersion = MyApplication.getInstance().getPackageManager().getPackageInfo(
						MyApplication.getInstance().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return storedVersion;
	}

	public static String getName(){
		return Build.MODEL;
	}

	private static UpdateInfo requestUpdateInfoNET() throws IOException {
		boolean conn = MiscUtils.checkNetworkEnabled(MyApplication.getInstance());
		if(!conn){
			throw new IOException("网络连接失败！");
		}
		// Each value is encoded as UTF-8 before concatenation, so spaces or non-ASCII model or
		// carrier names cannot break the query string.
		String vr =  URLEncoder.encode(getVr(),"UTF-8");
		String ren = URLEncoder.encode(getRen(),"UTF-8");
		String ver =  URLEncoder.encode(getVersionName(),"UTF-8");
		String im = URLEncoder.encode(MiscUtils.getIMEI(),"UTF-8");
		String sys = URLEncoder.encode(getSys(),"UTF-8");
		String name = URLEncoder.encode(getName(),"UTF-8");
		String net = URLEncoder.encode(getNet(),"UTF-8");

		String base = "http://www.update.example/update.ashx?";
		String url = base + "pf=android&pr=jxydt&vr="+vr+"&ren="+ren+"&ver="+ver+"&sys="+sys+"&id=unkown"+"&name="+name+"&im="+im+"&net="+net;

		Log.i("AppLog","url="+url);
		String str = HttpUtils.httpGet(url);
		Log.i("AppLog","content="+str);
		// httpGet returns null on any exception or missing entity, and that null becomes an
		// IOException here.
		if (str == null) {
			throw new IOException("网络连接失败！");
		}

		return UpdateInfo.from(str);
	}



}
