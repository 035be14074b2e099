/*
 * Streams a file from a URL to a local path on a background thread and reports the outcome to a
 * Handler as message codes. start sets the run flag and spawns the thread, which runs
 * downloadByHttpClient. That method rejects a bad status, a missing entity or an unknown length,
 * then transferData copies the body in chunks while sending throttled percent updates. Each run
 * ends with an error, canceled or complete message. destroy clears the flag and interrupts the
 * thread, so it depends on start having assigned the thread field.
 */
package cn.callalin.jxydt.android.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class Downloader implements Runnable {

	/**
	 * A progress message is sent only when more than this many milliseconds have passed since the
	 * last one.
	 */
	private static final long MIN_INTERVAL = 3000;
	/**
	 * It is also required that the percent has risen by more than this amount.
	 */
	private static final int MIN_PERCENT = 1;

	public static final int MSG_DOWNLOAD_COMPLETE = 2;
	public static final int MSG_DOWNLOAD_ERROR = 3;
	public static final int MSG_UPDATE_PROGRESS = 1;
	public static final int MSG_DOWNLOAD_CANCELED = 4;
	private Handler handler;
	private String url;
	private File savePath;
	private Thread thread;
	private long lastUpdateTime;
	private int lastPercent;

	/**
	 * Written by start and destroy on the caller's thread and read by the download thread between
	 * chunks, hence volatile.
	 */
	private volatile boolean go;


	public Downloader(String url, File savePath, Handler handler) {
		super();
		this.url = url;
		this.savePath = savePath;
		this.handler = handler;
		// Creates the parent directories up front so the FileOutputStream can open savePath later.
		savePath.getParentFile().mkdirs();
	}

	public void start() {
		go = true;
		thread = new Thread(this, "APKDownloader");
		thread.start();
	}

	public void destroy() {
		Log.i("AppLog","Downloader.destroy...");
		go = false;
		thread.interrupt();
	}

	private void handleError(String errorInfo) {
		Message msg = handler.obtainMessage();
		msg.what = Downloader.MSG_DOWNLOAD_ERROR;
		msg.obj = errorInfo;
		handler.sendMessage(msg);
	}

	// throttle progress messages by both elapsed time and percent change
	private void updateProgressIfNeed(long totalSize, long readSize) {
		// totalSize is positive here because zero or negative lengths are rejected before
		// transfer. Reading 5 MB of 10 MB gives 50, which is sent only if more than 3000 ms have
		// passed and lastPercent is below 49. Because lastUpdateTime starts at 0, the time
		// condition holds on the first check.
		long cTime = System.currentTimeMillis();
		int percent = (int) ((readSize * 100) / totalSize);
		if (cTime - lastUpdateTime > MIN_INTERVAL
				&& percent - lastPercent > MIN_PERCENT) {
			Message msg = handler.obtainMessage();
			msg.what = Downloader.MSG_UPDATE_PROGRESS;
			msg.arg1 = percent;
			handler.sendMessage(msg);
			lastPercent = percent;
			lastUpdateTime = cTime;
		}
	}

	private void transferData(long contentLength, InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		long readSize = 0;

		// The flag is checked after each read, so cancellation takes effect at the next chunk
		// boundary and sends the canceled message instead of complete.
		while ((length = is.read(buffer)) != -1) {
			if(!go){
				Log.w("AppLog","Download was cancelled....");
				Message msg = handler.obtainMessage();
				msg.what = Downloader.MSG_DOWNLOAD_CANCELED;
				handler.sendMessage(msg);
				return;
			}
			readSize += length;
			os.write(buffer, 0, length);
			updateProgressIfNeed(contentLength, readSize);
		}
		handler.sendEmptyMessage(Downloader.MSG_DOWNLOAD_COMPLETE);

	}

	private void downloadByHttpClient() {
		HttpClient httpclient = HttpUtils.createHttpClient();
		HttpGet httpget = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		InputStream is = null;
		FileOutputStream os = null;
		try {
			httpget = new HttpGet(url);
			response = httpclient.execute(httpget);
			// A non-200 response, a null entity and an unknown or zero length each send an error
			// message and return before the file is opened.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				handleError("网络连接失败！");
				return;
			}
			entity = response.getEntity();
			if (entity == null) {
				handleError("下载到的内容为空！");
				return;
			}
			long contentLength = entity.getContentLength();
			Log.i("AppLog","apk.contentLength="+contentLength);
			// HttpEntity reports an unknown length as negative.
			if (contentLength <= 0) {
				handleError("下载文件大小未知，取消下载！");
				return;
			}
			is = entity.getContent();
			os = new FileOutputStream(savePath);
			transferData(contentLength, is, os);

		} catch (Exception ex) {
			Log.e("AppLog",null,ex);
			handleError("网络连接失败，请稍后再试!");
		} finally {
			// The connection manager is shut down and the output file closed on every path,
			// including early returns.
			httpclient.getConnectionManager().shutdown();
			MiscUtils.close(os);
		}
	}

	@Override
	public void run() {
		downloadByHttpClient();
	}

}
