/*
 * Checks whether the process whose id arrives in the "pid" extra is still running, and does
 * nothing more if it is. If the process is gone, it cancels the alarm broadcast that targets this
 * receiver and builds a plain-text report in the shared buffer `sb`. The report holds a header
 * line, logcat lines from that process or mentioning the package, and device build fields from
 * getPhoneInfo. It then posts a notification that opens NotificationActivity with the report in
 * "mailbody" and the game name in "gamename".
 */
package cn.quarovo.log;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.quarovo.ui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Report text built up by onReceive and getPhoneInfo and read once through toString; nothing
	 * in this class clears it.
	 */
	StringBuilder sb = new StringBuilder();
	/**
	 * Pid of the watched process from the "pid" extra, 0 when the extra is missing; onReceive sets
	 * it before the liveness check and the logcat filter use it.
	 */
	int mPid = 0;

	public void onReceive(Context context, Intent intent) {
		mPid = intent.getIntExtra("pid", 0);
		ActivityManager activityMgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityMgr
				.getRunningAppProcesses();

		// The watched process is still alive, so there is nothing to report.
		for (ActivityManager.RunningAppProcessInfo rpi : runningProcesses) {
			if (rpi.pid == mPid)
				return;
		}

		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so this intent equals any earlier one aimed at
		// this receiver with request code 0, and cancel stops that alarm from firing again.
		Intent in = new Intent(context, AlarmReceiver.class);
		PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendIntent);

		String packageName = intent.getStringExtra("packagename");
		String gameName = intent.getStringExtra("gamename");
		int svn = intent.getIntExtra("svn", 0);

		int sdk_int = android.os.Build.VERSION.SDK_INT;
		String manufacturer = android.os.Build.MANUFACTURER;
		String brand = android.os.Build.BRAND;

		// Header line, for example "name=a.b,svn=12,sdk=19,brand=B,manufacturer=M"; svn is 0 when
		// the extra is missing.
		sb.append("name=").append(packageName).append(",");
		sb.append("svn=").append(String.valueOf(svn)).append(",");
		sb.append("sdk=").append(String.valueOf(sdk_int)).append(",");
		sb.append("brand=").append(brand).append(",");
		sb.append("manufacturer=").append(manufacturer);
		sb.append("\n");

		if (packageName != null)
			sb.append(packageName + '\n');

		Process process = null;
		try {
			ArrayList<String> cmdLine = new ArrayList<String>();
			// -d dumps the current buffer and exits, so readLine reaches end of stream; threadtime
			// puts date, time, pid and tid first on each line, which the pid pattern depends on.
			cmdLine.add("logcat");
			cmdLine.add("-d");
			cmdLine.add("-b");
			cmdLine.add("main");
			cmdLine.add("-v");
			cmdLine.add("threadtime");

			process = Runtime.getRuntime().exec(
					cmdLine.toArray(new String[cmdLine.size()]));

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()), 128 * 1024);

			// threadtime格式：日期 时间 pid tid ...
			Pattern pidLine = Pattern.compile("\\S+\\s+\\S+\\s+" + mPid + "\\s.*");
			String str;
			// A line is kept when its third whitespace-separated token is exactly mPid. With mPid
			// 123, "D T 123 456 E tag: x" matches, but "D T 1234 ..." does not, because a
			// whitespace must follow the number. Lines containing both "DEBUG" and the package
			// name are also kept.
			while ((str = bufferedReader.readLine()) != null) {
				if (pidLine.matcher(str).matches()
						|| (str.indexOf("DEBUG") != -1 && str
								.indexOf(packageName) != -1)) {
					sb.append(str).append('\n');
				}
			}
		} catch (IOException e) {
			// An exec or read failure is only logged; the report still goes out with whatever
			// lines were collected before the failure.
			Log.i("lht", "Exception");
			e.printStackTrace();
		} finally {
			// Ends the logcat process whether reading finished or threw.
			if (process != null) {
				process.destroy();
			}
		}
		NotificationManager notificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, NotificationActivity.class);

		// Device info is appended after the log lines and before toString, so it forms the tail of
		// the mail body.
		getPhoneInfo(sb);
		String mailBody = sb.toString();

		notificationIntent.putExtra("mailbody", mailBody);
		notificationIntent.putExtra("gamename", gameName);
		// The activity is launched from outside an Activity context, which needs NEW_TASK.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
		// tapping opens the newest report.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "错误日志";

		// With gameName "G", the ticker text becomes "G错误日志".
		if (gameName != null)
			tickerText = new StringBuilder(gameName).append(tickerText).toString();
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = "错误日志";
		CharSequence contentText = "错误日志";

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// A fixed id of 1 means a later report replaces the earlier notification.
		notificationMgr.notify(1, notification);
	}

	/**
	 * Appends the Build fields one per line between two dashed banners.
	 */
	void getPhoneInfo(StringBuilder bs) {
		Log.i("lht", "getphoneinfo");
		bs.append("--------------------------Phone infomation----------------------------\n");
		bs.append("board:" + android.os.Build.BOARD + "\n");
		bs.append("brand:" + android.os.Build.BRAND + "\n");
		bs.append("cpu_abi:" + android.os.Build.CPU_ABI + "\n");
		bs.append("display:" + android.os.Build.DISPLAY + "\n");
		bs.append("fingerprint:" + android.os.Build.FINGERPRINT + "\n");
		bs.append("manufacturer:" + android.os.Build.MANUFACTURER + "\n");
		bs.append("model:" + android.os.Build.MODEL + "\n");
		bs.append("product:" + android.os.Build.PRODUCT + "\n");
		bs.append("type:" + android.os.Build.TYPE + "\n");
		bs.append("user:" + android.os.Build.USER + "\n");
		bs.append("sdk:" + android.os.Build.VERSION.SDK);
		bs.append("sdk_int:" + android.os.Build.VERSION.SDK_INT);

		bs.append("-----------------------------------------------------------------------\n");
	}

	/**
	 * Appends the "svn" string from the package's manifest meta-data between banners; if the
	 * package is not found, only the banners are written.
	 */
	void getApkInfo(StringBuilder sb, String packageName, Context context) {
		sb.append("--------------------------Apk infomation------------------------------\n");
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			String svn = ai.metaData.getString("svn");
			sb.append(svn);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sb.append("----------------------------------------------------------------------\n");
	}

	/**
	 * Returns the "svn" meta-data string of the package, or null when the package is not found.
	 */
	String getSvn(String packageName, Context context) {

		String svn = null;
		try {

			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			svn = ai.metaData.getString("svn");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return svn;
	}
}
