/*
 * Returns the device's default proxy host and port as a MyProxy, or null when no usable proxy is
 * set.
 */
package cn.callalin.jxydt.android.utils;

import android.content.Context;
import android.net.Proxy;

/**
 * 移动网络的接入点代理
 */
public class APNUtils {

	public static class MyProxy {
		private String host;
		private int port;

		public MyProxy(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}
	}

	/**
	 * 设备为移动数据设置的默认代理，没有则返回null
	 */
	@SuppressWarnings("deprecation")
	public static MyProxy getMyProxy(Context context) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// getDefaultPort gives -1 when no proxy is set, so a non-positive port or an empty host
		// counts as none.
		if (MiscUtils.isEmpty(host) || port <= 0) {
			return null;
		}
		return new MyProxy(host, port);
	}
}
