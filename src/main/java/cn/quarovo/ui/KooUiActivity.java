package cn.quarovo.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.quarovo.android.NativeUtil;
import cn.quarovo.android.NumberDialog;
import cn.quarovo.android.PayDialog;
import cn.quarovo.log.AlarmReceiver;

import com.cp.plugin.apk.update.util.Constant;
import com.quarovo.live.ExitLive;

import java.io.File;

/**
 * 游戏主窗口：GL视图、视频视图、支付和号码对话框，以及引擎的本地接口
 */
public class KooUiActivity extends Activity {

	/**
	 * 崩溃检查的间隔
	 */
	private static final long WATCH_INTERVAL = 60 * 1000;

	/**
	 * 当前窗口，方便接口调用
	 */
	public static Context sAppContext;

	public String mIMEI;
	public String mIMSI;

	public PayDialog mPayDialog;
	public NumberDialog mNumberDialog;

	private KooGLSurfaceView mGLView;
	private KooMediaPlayerView mVideoView;
	private PendingIntent mWatchIntent;

	// 引擎接口
	public native void NativeOnDrawFrame();

	public native void NativeOnSurfaceChanged(int w, int h);

	public native boolean NativeGetIsDraw();

	public native void NativeSetIsDraw(boolean isDraw);

	public native void NativePlayOver();

	public static native void NativeBroadcast(String action);

	public static native void NativeGetNumberCallBack(String number);

	public static native void NativeBillingPointCB(String bpid, int payFlag);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sAppContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mIMEI = tm.getDeviceId();
		mIMSI = tm.getSubscriberId();

		mPayDialog = new PayDialog(this);
		mNumberDialog = new NumberDialog(this);

		FrameLayout layout = new FrameLayout(this);
		mGLView = new KooGLSurfaceView(this);
		layout.addView(mGLView);
		getLayoutInflater().inflate(R.layout.videoplay, layout);
		mVideoView = (KooMediaPlayerView) layout.findViewById(R.id.videoview);
		mVideoView.setOnCompletionListener(mVideoView);
		mVideoView.setOnErrorListener(mVideoView);
		mVideoView.setVisibility(View.GONE);
		setContentView(layout);

		startWatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onDestroy() {
		// 正常退出，不再检查崩溃
		if (isFinishing()) {
			((AlarmManager) getSystemService(Context.ALARM_SERVICE))
					.cancel(mWatchIntent);
		}
		super.onDestroy();
	}

	/**
	 * 进程消失时由AlarmReceiver生成错误日志
	 */
	private void startWatch() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("pid", Process.myPid());
		intent.putExtra("packagename", getPackageName());
		intent.putExtra("gamename", getString(R.string.app_name));
		intent.putExtra("svn", NativeUtil.getVersionCode(this));
		mWatchIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(
				AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
						+ WATCH_INTERVAL, WATCH_INTERVAL, mWatchIntent);
	}

	/**
	 * GL线程：新的表面已经建立
	 */
	public void surfaceCreated() {
		NativeUtil.XLOG("surfaceCreated");
	}

	/**
	 * GL线程：每帧之前把对话框的结果交给引擎
	 */
	public void handleAllEvents() {
		mPayDialog.onDrawFrame();
		mNumberDialog.onDrawFrame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// 引擎给了广告位，显示退出页面
		if (ExitLive.mAdd != null) {
			startActivityForResult(new Intent(this, ExitLive.class), 0);
			return true;
		}
		new AlertDialog.Builder(this).setTitle(R.string.quit_game_title)
				.setPositiveButton(R.string.quit_game,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton(R.string.back_game, null).show();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == ExitLive.EXITGAME_COMFIM) {
			finish();
		}
	}

	// 视频：引擎线程调用，界面的改变交给UI线程
	public void setVideoPath(final String path) {
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoView.setVideoPath(path);
			}
		});
	}

	public void playVideo() {
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoView.setVisibility(View.VISIBLE);
				mGLView.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
	}

	public void pauseVideo() {
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoView.pause();
			}
		});
	}

	public void resumeVideo() {
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoView.start();
			}
		});
	}

	public void stopVideo() {
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoView.stop();
			}
		});
		hideVideoView();
		showGLView();
	}

	public int getDuration() {
		return mVideoView.getDuration();
	}

	public void hideVideoView() {
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoView.setVisibility(View.GONE);
			}
		});
	}

	public void showGLView() {
		runOnUiThread(new Runnable() {
			public void run() {
				mGLView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 提示信息，可在任何线程调用
	 */
	public static void alertMessage(final String msg) {
		final Activity ui = (Activity) sAppContext;
		ui.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ui, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 话付宝插件是否已安装(不低于游戏带的版本)，否则提示安装
	 */
	public boolean checkHuafubao() {
		byte[] data = NativeUtil.GetResourceData(Constant.ALIPAY_PLUGIN_NAME);
		if (data == null) {
			return false;
		}
		final File apk = new File(getFilesDir(), Constant.ALIPAY_PLUGIN_NAME);
		NativeUtil.saveAppFile(apk.getPath(), data, "");

		PackageManager pm = getPackageManager();
		PackageInfo plugin = pm.getPackageArchiveInfo(apk.getPath(), 0);
		if (plugin == null) {
			return false;
		}
		int title = R.string.confirm_reinstall;
		int hint = R.string.confirm_reinstall_hint;
		try {
			if (pm.getPackageInfo(plugin.packageName, 0).versionCode >= plugin.versionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			title = R.string.confirm_install;
			hint = R.string.confirm_install_hint;
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(hint)
				.setPositiveButton(R.string.Ensure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NativeUtil.SysOpen(apk.getPath());
							}
						}).setNegativeButton(R.string.Cancel, null).show();
		return false;
	}
}
