package cn.quarovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import cn.quarovo.ui.KooGLSurfaceView;

import com.quarovo.zaiyiqi.KooTogetherGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

	private KooTogetherGL game;
	private KooGLSurfaceView gl;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(KooTogetherGL.class).setup().get();
		gl = (KooGLSurfaceView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** The engine asks for a pay dialog, as it does from its own thread. */
	private AlertDialog pay(int id, String msg1, String msg2) {
		PayDialog.setRemindConfig(id, msg1, msg2);
		PayDialog.getPayDialog("bp" + id);
		shadowMainLooper().idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowMainLooper().idle();
	}

	private int payFlag() {
		return game.mPayDialog.getPayFlag();
	}

	@Test
	public void oneConfirmationPaysOnTheNextFrames() {
		AlertDialog dialog = pay(1, "购买道具#花费2元购买金币#购买#取消", "");
		assertEquals("购买道具", shadowOf(dialog).getTitle());
		assertEquals("花费2元购买金币", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(PayDialog.PAY_CHECK, payFlag());

		gl.onDrawFrame(null);
		assertEquals(PayDialog.PAY_SUCCESS, payFlag());
		gl.onDrawFrame(null);
		assertEquals(PayDialog.PAY_NONE, payFlag());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedOrUncheckedPaysFail() {
		click(pay(1, "购买道具#花费2元#购买#取消", ""), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(PayDialog.PAY_FAILED, payFlag());
		gl.onDrawFrame(null);
		assertEquals(PayDialog.PAY_NONE, payFlag());
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());

		// ids above 8 need the network
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NativeUtil.isNetworkAvailable());
		pay(9, "", "");
		assertEquals(PayDialog.PAY_NETERROR, payFlag());
		gl.onDrawFrame(null);
		assertEquals("网络连接失败，请联网后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoConfirmationsAskTwice() {
		AlertDialog first = pay(3, "购买道具#第一次#购买#取消", "确认购买#第二次#确认#取消");
		click(first, DialogInterface.BUTTON_POSITIVE);
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("第二次", shadowOf(second).getMessage());
		assertEquals(PayDialog.PAY_NONE, payFlag());
		click(second, DialogInterface.BUTTON_POSITIVE);
		assertEquals(PayDialog.PAY_CHECK, payFlag());
	}

	@Test
	public void huafubaoPayNeedsThePluginAtTheShippedVersion() {
		AlertDialog prompt = pay(10, "", "");
		assertEquals("安装话付宝插件", shadowOf(prompt).getTitle());
		assertEquals(PayDialog.PAY_FAILED, payFlag());
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		gl.onDrawFrame(null);

		// an older plugin is installed: asked to reinstall
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.umpay.huafubao";
		plugin.versionCode = 1;
		shadowOf(game.getPackageManager()).installPackage(plugin);
		PayDialog.getPayDialog("bp10");
		shadowMainLooper().idle();
		assertEquals("更新话付宝插件", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(PayDialog.PAY_FAILED, payFlag());
		gl.onDrawFrame(null);

		// the shipped version is installed: checked, then waiting for the reply
		plugin.versionCode = 2;
		shadowOf(game.getPackageManager()).installPackage(plugin);
		PayDialog.getPayDialog("bp10");
		shadowMainLooper().idle();
		assertEquals(PayDialog.PAY_CHECK, payFlag());
		gl.onDrawFrame(null);
		assertEquals(PayDialog.PAY_WAITING, payFlag());
	}

	@Test
	public void billingRepliesAreRecognised() {
		PayDialog.setCheckKey(0, 0, "1065|", "您已成功订购|道具|");
		PayDialog.setCheckKey(0, 1, "1066|", "扣费|");
		assertEquals("金币", PayDialog.getReplyStr("您已成功订购金币道具，谢谢"));
		assertNull(PayDialog.getReplyStr("您好"));
		assertTrue(PayDialog.checkPayInfo("10658888", "任意内容"));
		assertTrue(PayDialog.checkPayInfo("10660001", "本次扣费2元"));
		assertFalse(PayDialog.checkPayInfo("10660001", "您好"));
		assertFalse(PayDialog.checkPayInfo("13800138000", "本次扣费2元"));
	}
}
