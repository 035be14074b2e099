/*
 * Downloads the APK named by the start intent's jk_url extra into download/update.apk under the
 * files directory, showing one ongoing notification with the percentage. Downloader reports back
 * through the handler. Completion launches the package installer, and completion, error or cancel
 * each stop the service, whose onDestroy stops the downloader and removes the notification.
 */
package cn.callalin.jxydt.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.callalin.jxydt.android.MainActivity;
import cn.callalin.jxydt.android.R;
import cn.callalin.jxydt.android.utils.Downloader;

import java.io.File;

/**
 * 后台下载新版本安装包（jk_url），通知栏显示进度，下载完成后打开安装程序
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 1;

	private Downloader downloader;
	private File apkFile;

	/**
	 * Created on the main thread along with the service, so Downloader messages are handled there,
	 * where the service may update the notification and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Downloader.MSG_UPDATE_PROGRESS:
				// arg1 is shown as a percentage: 42 becomes "42%".
				showProgress(msg.arg1 + "%");
				break;
			case Downloader.MSG_DOWNLOAD_COMPLETE:
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// NEW_TASK is required because the installer is started from a service rather than
				// an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
				break;
			case Downloader.MSG_DOWNLOAD_ERROR:
				Toast.makeText(UpdateService.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				stopSelf();
				break;
			case Downloader.MSG_DOWNLOAD_CANCELED:
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start that carries an intent begins a download; later start commands are
		// ignored while a downloader exists.
		if (downloader == null && intent != null) {
			apkFile = new File(getFilesDir(), "download/update.apk");
			downloader = new Downloader(intent.getStringExtra("jk_url"), apkFile, handler);
			showProgress("0%");
			downloader.start();
		}
		// If the process is killed, the service is not recreated, so an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (downloader != null) {
			downloader.destroy();
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	/**
	 * 点击通知回到MainActivity并取消下载
	 */
	@SuppressWarnings("deprecation")
	private void showProgress(String text) {
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification reopens MainActivity with jk_cancelService set to true. The
		// fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, and the fixed
		// NOTIFICATION_ID makes each update replace the previous notification.
		intent.putExtra("jk_cancelService", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.downloading)
				.setContentTitle("正在下载新版本").setContentText(text).setContentIntent(pi).getNotification();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
