/*
 * Launches the app without assertions and prints what the home screen shows. An update server is
 * started on a loopback port and set as the HTTP proxy before launch, so any launch-time update
 * request goes to it. The test then waits for the check to finish, reports whether it finished,
 * and stops the server.
 */
package cn.callalin.jxydt.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.GridView;
import android.widget.TextView;

import cn.callalin.jxydt.android.data.MyApplication;

import example.update.UpdateServer;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: the update server stand-in runs on loopback and is set as
 * the mobile proxy, MainActivity launches, and what the home screen shows is printed.
 * Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        UpdateServer server = new UpdateServer();
        int port = server.start();
        // These JVM-wide proxy properties send plain HTTP connections to the local server, so they
        // must be set before the activity starts.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        MyApplication app = MyApplication.getInstance();
        // The permission is granted before setup, as TestSupport.launchMain also does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // skipUpdateCheck is not called here, so the launch can run its update check.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = main.findViewById(R.id.main_grid);
        System.out.println("== " + ((TextView) main.findViewById(R.id.top_title)).getText());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridLabel);
            System.out.println((i + 1) + ". " + label.getText());
        }
        System.out.println("first start opens: " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        // -1 means no update time has been stored; polling stops after at most 100 × 100 ms = 10
        // s.
        for (int i = 0; i < 100 && app.getSetting().getLastUpdateTime() == -1; i++) {
            Thread.sleep(100);
        }
        System.out.println("launch-time update check done: " + (app.getSetting().getLastUpdateTime() != -1));
        // The server is stopped whether or not the check finished.
        server.stop();
    }
}
