package com.quarovo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.quarovo.zaiyiqi.KooTogetherGL;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitLiveTest {

	private KooTogetherGL game;
	private ShadowActivity.IntentForResult forResult;

	@After
	public void noSlots() {
		ExitLive.mAdd = null;
	}

	private void pressBack() {
		game = Robolectric.buildActivity(KooTogetherGL.class).setup().get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowMainLooper().idle();
	}

	/** Back with slots opens the exit page. */
	private ExitLive openExitPage() {
		pressBack();
		forResult = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(ExitLive.class.getName(), forResult.intent.getComponent().getClassName());
		return Robolectric.buildActivity(ExitLive.class, forResult.intent).setup().get();
	}

	/** A button of the page closes it and its answer goes back to the game. */
	private void answer(ExitLive page, int button) {
		page.findViewById(button).performClick();
		assertTrue(page.isFinishing());
		shadowOf(game).receiveResult(forResult.intent, shadowOf(page).getResultCode(), null);
	}

	@Test
	public void exitPageListsGamesNotInstalledOpensTheirPageAndExitFinishesTheGame() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		// slot 5 is this game itself, installed: the page shows slots 1 and 2
		ExitLive.init("7", "42", new Object[] { "5", "1", "2" });
		ExitLive page = openExitPage();

		ListView list = (ListView) page.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("雷电2012HD", ((Map<?, ?>) list.getAdapter().getItem(0)).get("ItemTitle"));
		assertEquals("坦克大战  : 合金弹头", ((Map<?, ?>) list.getAdapter().getItem(1)).get("ItemTitle"));

		list.performItemClick(null, 1, 1);
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ExitLive.url + "mark=2&chid=7&vbn=1.0&gameId=42&imei=860000000000001",
				browser.getDataString());

		answer(page, R.id.exit);
		assertTrue(game.isFinishing());
	}

	@Test
	public void cancelOnTheExitPageKeepsTheGame() {
		// two of the three slots' games are installed: the page still opens
		for (String installed : new String[] { "cn.quarovo.Fighter", "com.quarovo.kootank" }) {
			PackageInfo game = new PackageInfo();
			game.packageName = installed;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		}
		ExitLive.changeAdd(new Object[] { "1", "2", "3" });
		answer(openExitPage(), R.id.cancel);
		assertFalse(game.isFinishing());
	}

	@Test
	public void withoutSlotsBackAsksWhetherToQuit() {
		pressBack();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出游戏", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowMainLooper().idle();
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowMainLooper().idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowMainLooper().idle();
		assertTrue(game.isFinishing());
	}
}
