/*
 * Wraps Apache HttpClient GET and POST calls that return the response body as a String, or null
 * when there is no entity or any exception occurs, which is logged. The proxy settings are static
 * fields shared by all callers: enableProxy and disableProxy write them, and createHttpClient
 * reads them when building each client. httpGet, httpPost and Downloader use createHttpClient. The
 * httpGet2 variants and getURLContentGPRS instead route through a fixed gateway host and apply no
 * timeouts. Every call creates a fresh client and shuts its connection manager down in a finally
 * block.
 */
package cn.callalin.jxydt.android.utils;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private static final String TAG = "AppLog";

	/**
	 * Used only while useProxy is true; disableProxy clears the flag but leaves the host and port
	 * set.
	 */
	private static String proxyHost;
	private static int proxyPort;

	private static boolean useProxy = false;

	public static boolean isUseProxy() {
		return useProxy;
	}

	public static void disableProxy() {
		HttpUtils.useProxy = false;
	}

	/**
	 * Affects only clients created after this call; clients already built keep their route.
	 */
	public static void enableProxy(String host, int port) {
		HttpUtils.useProxy = true;
		proxyHost = host;
		proxyPort = port;

	}

	// when proxied, the request goes to the carrier gateway with the real host in X-Online-Host
	public static String httpGet2(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		String str = null;
		try {
			HttpGet httpget = null;
			if (useProxy) {
				// The request keeps the original path and query but is sent to the fixed gateway.
				// The header carries the original host, plus ":port" only when the URL names a
				// port explicitly, so host "a.b" with port 8080 sends "a.b:8080".
				URL serverURL = new URL(url);
				httpget = new HttpGet("http://10.0.0.172" + serverURL.getPath()
						+ (serverURL.getQuery() == null ? "" : "?" + serverURL.getQuery()));
				httpget.addHeader(
						"X-Online-Host",
						serverURL.getHost()
								+ (serverURL.getPort() == -1 ? "" : ":"
										+ serverURL.getPort()));
			} else {
				httpget = new HttpGet(url);
			}

			HttpResponse resp = httpclient.execute(httpget);
			HttpEntity entity = resp.getEntity();
			if (entity == null) {
				// str is also null when an exception was caught, so callers see null in both
				// cases.
				return null;
			}
			str = EntityUtils.toString(entity);
			Log.i(TAG, "HttpUtils,path=" + url + ",content=" + str);

		} catch (Exception ex) {
			Log.e(TAG, null, ex);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	/**
	 * Sets the fixed gateway as the proxy route for this client only, without touching the shared
	 * useProxy flag. The status line is printed to standard output.
	 */
	public static String getURLContentGPRS(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpHost targetHost = new HttpHost("10.0.0.172", 80, "http");
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					targetHost);

			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			System.out.println(response.getStatusLine());
			if (entity != null) {
				return EntityUtils.toString(entity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * The encoded params are appended directly to url, so url must already end with "?" or "&".
	 * For example, ".../q?" with params a=1 and b=2 gives ".../q?a=1&b=2".
	 */
	public static String httpGet2(String url, List<? extends NameValuePair> params) {
		String str = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = null;
			if (useProxy) {
				URL serverURL = new URL(url
						+ URLEncodedUtils.format(params, "UTF-8"));
				httpget = new HttpGet("http://10.0.0.172" + serverURL.getPath()
						+ (serverURL.getQuery() == null ? "" : "?" + serverURL.getQuery()));
				httpget.addHeader(
						"X-Online-Host",
						serverURL.getHost()
								+ (serverURL.getPort() == -1 ? "" : ":"
										+ serverURL.getPort()));
			} else {
				httpget = new HttpGet(url
						+ URLEncodedUtils.format(params, "UTF-8"));
			}

			HttpResponse resp = httpclient.execute(httpget);
			HttpEntity entity = resp.getEntity();
			if (entity == null) {
				return str;
			}
			str = EntityUtils.toString(entity);

		} catch (Exception ex) {
			Log.e(TAG, null, ex);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	/**
	 * Goes through createHttpClient, so it follows the enableProxy settings and timeouts, unlike
	 * the httpGet2 variant.
	 */
	public static String httpGet(String url, List<? extends NameValuePair> params) {
		HttpClient httpclient = HttpUtils.createHttpClient();
		String str = null;
		try {
			HttpGet httpget = new HttpGet(url
					+ URLEncodedUtils.format(params, "UTF-8"));
			HttpResponse resp = httpclient.execute(httpget);
			HttpEntity entity = resp.getEntity();
			if (entity == null) {
				return null;
			}
			str = EntityUtils.toString(entity);
			Log.i(TAG, "HttpUtils,url=" + url + ",content=" + str);

		} catch (Exception ex) {
			Log.e(TAG, null, ex);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	/**
	 * Bypasses HttpClient, the proxy settings and the timeouts. The caller owns the returned
	 * stream and must close it; the result is null on failure.
	 */
	public static InputStream httpGetStream(String url) {
		InputStream is = null;
		try {
			URL serverURL = new URL(url);
			is = serverURL.openStream();
		} catch (Exception ex) {
			Log.e(TAG, null, ex);
		}
		return is;
	}

	public static String httpGet(String url) {
		HttpClient httpclient = HttpUtils.createHttpClient();
		String str = null;
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse resp = httpclient.execute(httpget);
			HttpEntity entity = resp.getEntity();
			if (entity == null) {
				return null;
			}
			// EntityUtils uses the charset from the Content-Type header if one is given and falls
			// back to UTF-8 otherwise.
			str = EntityUtils.toString(entity, "UTF-8");
			Log.d(TAG, "HttpUtils,url=" + url + ",content=" + str);

		} catch (Exception ex) {
			Log.e(TAG, null, ex);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	public static String httpPost(String url, List<? extends NameValuePair> params) {
		HttpClient httpclient = createHttpClient();
		String str = null;
		try {
			HttpPost httppost = new HttpPost(url);
			// The params are sent as a UTF-8, application/x-www-form-urlencoded request body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			HttpResponse resp = httpclient.execute(httppost);
			HttpEntity rspEntity = resp.getEntity();
			if (rspEntity == null) {
				return null;
			}
			str = EntityUtils.toString(rspEntity);
			Log.i(TAG, "HttpUtils,url=" + url + ",content=" + str);

		} catch (Exception ex) {
			Log.e(TAG, null, ex);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	/**
	 * Applies an 8000 ms connect timeout and a 10000 ms socket read timeout. The shared proxy host
	 * and port are applied only when useProxy is true at the moment of creation.
	 */
	public static HttpClient createHttpClient() {
		Log.d(TAG, "HttpUtils,useProxy:"+useProxy);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (useProxy) {
			HttpHost targetHost = new HttpHost(proxyHost, proxyPort, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,targetHost);
		}

		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 10000);
		return httpClient;
	}

}
