/*
 * Drives the app's update flow end to end under Robolectric against a local UpdateServer that the
 * JVM uses as its HTTP proxy. Each test opens the menu's update-check item, or launches
 * MainActivity or UpdateService directly. It then waits for the toast, dialog, started service or
 * started activity that should follow. The proxy system properties and the server are set up and
 * torn down around every test. So each test begins with a running server, and a test can stop it
 * or bypass it.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Setting;
import cn.callalin.jxydt.android.service.UpdateService;
import cn.callalin.jxydt.android.utils.HttpUtils;
import cn.callalin.jxydt.android.utils.MiscUtils;

import example.update.UpdateServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private UpdateServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer();
        int port = server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        app = MyApplication.getInstance();
        app.getSetting().setCarStyle(0);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the properties keeps later tests from being routed to a server that is already
        // stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private MainActivity checkNow() {
        MainActivity main = TestSupport.launchMain();
        // The menu starts empty; onCreateOptionsMenu fills it so the click below can find its item
        // by title.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Resetting first means a toast left from an earlier check can't satisfy the next
        // waitForToast.
        ShadowToast.reset();
        TestSupport.click(menu, "检查更新");
        return main;
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a progress
        // dialog shown during the check would match before the real answer.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Matches the latest toast's text exactly, so extra or missing punctuation fails the wait.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upToDate() throws Exception {
        // Server settings are left at their defaults, so no newer version is offered.
        checkNow();
        waitForToast("当前版本已经是最新版！");
    }

    @Test
    public void serverDownSaysNetworkError() throws Exception {
        // The proxy properties still point at the closed port, so the check's connection fails.
        server.stop();
        checkNow();
        waitForToast("网络连接错误，更新失败！");
    }

    @Test
    public void newVersionIsDownloadedAndInstallerOffered() throws Exception {
        // The 300 KiB package uses a byte pattern, so a reordered or truncated download can't
        // match: byte 9 holds (byte) 279, which is 23.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server.setLatestVersion("1.3.0.0");
        server.setDescription("修复若干问题");
        server.setPackage(apk);
        checkNow();
        AlertDialog offer = waitForDialog();
        assertEquals("修复若干问题\n是否下载？", shadowOf(offer).getMessage().toString());
        // Pressing the button only records the service start on the shadow. The service is built
        // below from that recorded intent and driven by hand.
        TestSupport.press(offer, DialogInterface.BUTTON_POSITIVE);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
                .startCommand(0, 1);
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("正在下载新版本", shadowOf(progress).getContentTitle());

        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's file must hold exactly the bytes the server served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void declinedDownloadShowsSite() throws Exception {
        server.setLatestVersion("1.3.0.0");
        server.setSite("http://www.site.example");
        // A 2048-byte package makes the reply an offer to download rather than a notice.
        server.setPackage(new byte[2048]);
        checkNow();
        TestSupport.press(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForToast("请到官网下载最新版本.\n官网地址：http://www.site.example");
        // Declining must not start the download service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noticeIsShownOnceAndItsVersionRecorded() throws Exception {
        server.setLatestVersion("1.3.0.0");
        server.setTitle("公告");
        server.setDescription("新题库已上线");
        checkNow();
        AlertDialog notice = waitForDialog();
        assertEquals("公告", shadowOf(notice).getTitle().toString());
        assertEquals("新题库已上线", shadowOf(notice).getMessage().toString());
        // No package is set, so the reply is a notice. Showing it records the offered version.
        assertEquals("1.3.0.0", app.getSetting().getStoredVersion());

        checkNow();
        // The server still offers 1.3.0.0. The test expects the recorded version to stop the
        // notice from showing again.
        waitForToast("当前版本已经是最新版！");
    }

    @Test
    public void noticeWithSiteOffersToOpenIt() throws Exception {
        server.setLatestVersion("1.3.0.0");
        server.setSite("http://www.site.example");
        MainActivity main = checkNow();
        TestSupport.press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.site.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdateDownloadsWithoutAsking() throws Exception {
        // The forced-update flag makes the app download with no dialog to press, so the test only
        // waits for the service start.
        server.setLatestVersion("2.0");
        server.setForceUpdate(true);
        server.setPackage(new byte[4096]);
        checkNow();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The download URL comes from the reply's url field, which the server builds from the Host
        // header.
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("jk_url").endsWith("/download/update.apk"));
    }

    @Test
    public void launchChecksOnlyWhenNotYetCheckedToday() throws Exception {
        Setting setting = app.getSetting();
        // -1 marks "never checked" so the wait below can see the launch's check happen.
        setting.setLastUpdateTime(-1);
        // The permission is granted before the activities are launched.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> setting.getLastUpdateTime() != -1);

        long checked = setting.getLastUpdateTime();
        Robolectric.setupActivity(MainActivity.class);
        // The sleep gives any background check time to run, so an unchanged time means the second
        // launch on the same day skipped it.
        Thread.sleep(1000);
        assertEquals(checked, setting.getLastUpdateTime());

        // An old date makes the last check look like another day, so the third launch must check
        // again and change the date.
        setting.setLastUpdateDate("2000-01-01");
        Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> !"2000-01-01".equals(setting.getLastUpdateDate()));
    }

    @Test
    public void failedDownloadIsSaid() throws Exception {
        MiscUtils.checkNetworkEnabled(app);
        // The host goes through the proxy to the test server. It holds no package, so /download/
        // answers 404 and the download fails.
        Intent start = new Intent(app, UpdateService.class).putExtra("jk_url", "http://www.update.example/download/update.apk");
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
                .startCommand(0, 1);
        waitForToast("网络连接失败！");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancellingFromTheNotificationStopsTheDownload() throws Exception {
        // Port 0 takes a free port. This hand-driven socket lets the test control exactly when
        // response bytes arrive.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The request must reach slow itself rather than the proxy set in setUp; otherwise
            // accept below would block.
            HttpUtils.disableProxy();
            Intent start = new Intent(app, UpdateService.class)
                    .putExtra("jk_url", "http://localhost:" + slow.getLocalPort() + "/download/update.apk");
            ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
                    .startCommand(0, 1);
            try (Socket peer = slow.accept()) {
                InputStream in = peer.getInputStream();
                // The request is read before replying.
                in.read(new byte[4096]);
                OutputStream out = peer.getOutputStream();
                // The response declares 100000 bytes but only 1000 are sent, so the download stays
                // in progress while the cancel is delivered.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
                out.write(new byte[1000]);
                out.flush();

                Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getAllNotifications().get(0);
                // The notification's content intent is what a tap would deliver; it is handed to a
                // fresh MainActivity as a new intent.
                Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
                main.newIntent(tap);
                assertEquals(UpdateService.class.getName(),
                        shadowOf(app).getNextStoppedService().getComponent().getClassName());
                // stopService is only recorded by the shadow, so onDestroy is run by hand here.
                service.destroy();

                // More bytes unblock the download's pending read so it can see the cancel. The
                // sleep and idle let its posted work finish.
                out.write(new byte[1000]);
                out.flush();
                Thread.sleep(500);
                TestSupport.idle();
                assertTrue(shadowOf(service.get()).isStoppedBySelf());
                // A cancelled download must not open the installer.
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
    }
}
