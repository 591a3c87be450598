package cn.quarovo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import cn.quarovo.ui.R;

import com.quarovo.zaiyiqi.KooTogetherGL;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final ActivityController<KooTogetherGL> controller = Robolectric.buildActivity(KooTogetherGL.class).setup();
	private final KooTogetherGL game = controller.get();
	private final AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
	private final List<String> posted = new ArrayList<String>();
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The watch alarm the game set goes off in the app's process of the given pid. */
	private void fireWatch(int pid) throws Exception {
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.pid = pid;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(running));
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		shadowMainLooper().idle();
	}

	/** The log screen the notification opens, with the log server listening on this machine. */
	private NotificationActivity openLog() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
		server.createContext("/collapse/servlet/DataServlet", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		ShadowBuild.setModel("红米 Note");
		// the game's process is gone: the alarm starts a new one
		fireWatch(Process.myPid() + 1);
		Notification notification = shadowOf(notifications).getNotification(1);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
	}

	/** Send posts the log off the UI thread, then tells how it went. */
	private String send(NotificationActivity log) throws Exception {
		log.findViewById(R.id.SendLog).performClick();
		assertTrue(log.isFinishing());
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowMainLooper().idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void goneGameIsReportedAndTheLogSent() throws Exception {
		NotificationActivity log = openLog();
		String report = ((TextView) log.findViewById(R.id.LogText)).getText().toString();
		assertTrue(report, report.startsWith("name=com.quarovo.zaiyiqi,svn=1,"));
		assertTrue(report, report.contains("Phone infomation"));

		assertEquals("发送成功", send(log));
		assertEquals(Collections.singletonList(report), posted);
	}

	@Test
	public void aLogTheServerDidNotGetIsNotShownAsSent() throws Exception {
		NotificationActivity log = openLog();
		server.stop(0);
		assertEquals("发送失败", send(log));
	}

	@Test
	public void dontSendClosesWithoutPosting() throws Exception {
		NotificationActivity log = openLog();
		log.findViewById(R.id.NoSendingLog).performClick();
		assertTrue(log.isFinishing());
		assertEquals(0, posted.size());
	}

	@Test
	public void runningGameIsNotReportedAndItsWatchEndsWithIt() throws Exception {
		fireWatch(Process.myPid());
		assertEquals(0, shadowOf(notifications).size());

		game.finish();
		controller.destroy();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
