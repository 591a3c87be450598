package cn.quarovo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quarovo.zaiyiqi.KooTogetherGL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {

	private KooTogetherGL startGame() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		return Robolectric.buildActivity(KooTogetherGL.class).setup().get();
	}

	@Test
	public void filesAreSavedLoadedAndJoined() throws Exception {
		KooTogetherGL game = startGame();
		byte[] save = "level=3".getBytes();
		NativeUtil.saveAppFile("save/slot1.dat", save, "");
		assertTrue(NativeUtil.fileExists("save/slot1.dat"));
		assertArrayEquals(save, NativeUtil.GetFileData("save/slot1.dat"));
		NativeUtil.WriteData2File("save/slot1.dat", "level=4".getBytes(), "");
		assertArrayEquals("level=4".getBytes(), NativeUtil.loadAppFile("save/slot1.dat"));

		File config = new File(game.getCacheDir(), "cfg/game.cfg");
		NativeUtil.saveConfig(config.getPath(), save, "");
		assertTrue(config.exists());
		assertArrayEquals(save, NativeUtil.loadConfig(config.getPath()));

		assertFalse(NativeUtil.fileExists("missing.dat"));
		assertNull(NativeUtil.loadAppFile("missing.dat"));

		// resource data comes from the packaged assets
		byte[] part1 = read(game.getAssets().open("hkwwt.ttf.pat1"));
		assertArrayEquals(part1, (byte[]) NativeUtil.SysFun(NativeUtil.EMsgGetResourceData, "hkwwt.ttf.pat1"));

		// the font is joined from its six parts
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		for (int i = 1; i <= 6; i++) {
			parts.write(read(game.getAssets().open("hkwwt.ttf.pat" + i)));
		}
		assertTrue(NativeUtil.TTFExists(game));
		assertArrayEquals(parts.toByteArray(),
				read(new FileInputStream("data/data/com.quarovo.zaiyiqi/TTF/hkwwt.ttf")));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void sysFunAnswersTheEngine() throws Exception {
		KooTogetherGL game = startGame();
		assertEquals(Build.MODEL.replace(" ", ""), NativeUtil.SysFun(NativeUtil.EGetModel, null));
		assertEquals("android", NativeUtil.SysFun(NativeUtil.EGetOS, null));
		assertEquals(Build.VERSION.RELEASE, NativeUtil.SysFun(NativeUtil.EGetOSVersion, null));
		assertEquals(Locale.getDefault().getLanguage(), NativeUtil.SysFun(NativeUtil.EGetLanguage, null));
		assertEquals("0", NativeUtil.SysFun(NativeUtil.EGetChannel, null));
		assertEquals("1.0", NativeUtil.SysFun(NativeUtil.EGetGameVersion, null));
		assertEquals(1, NativeUtil.getVersionCode(game));
		assertEquals("860000000000001", NativeUtil.SysFun(NativeUtil.EGetIMEI, null));
		assertEquals("460001234567890", NativeUtil.SysFun(NativeUtil.EGetIMSI, null));
		assertTrue((Long) NativeUtil.SysFun(NativeUtil.EGetFreeRAM, null) > 0);

		NativeUtil.SysFun(NativeUtil.EOpenURL, "http://game.example/help");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://game.example/help", browser.getDataString());

		NativeUtil.SysFun(NativeUtil.ESetWideScreen, "landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		NativeUtil.SysFun(NativeUtil.ESetWideScreen, "tall");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

		assertTrue(NativeUtil.isNetworkAvailable());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NativeUtil.isNetworkAvailable());

		// a downloaded package is opened for the installer: others may read it, not write it
		File apk = new File(game.getFilesDir(), "new game.apk");
		Files.write(apk.toPath(), new byte[1]);
		Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
		NativeUtil.SysOpen(apk.getPath());
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));

		NativeUtil.msgBox("engine says hello");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("com.kg@zyp");
		assertEquals("engine says hello", logs.get(logs.size() - 1).msg);
	}
}
