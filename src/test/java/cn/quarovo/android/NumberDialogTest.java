package cn.quarovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.quarovo.ui.KooGLSurfaceView;

import com.quarovo.zaiyiqi.KooTogetherGL;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumberDialogTest {

	private KooTogetherGL game = Robolectric.buildActivity(KooTogetherGL.class).setup().get();

	/** The engine asks for the number; the player types it and presses OK. */
	private void typeNumber(String number) {
		NumberDialog.getNumber();
		shadowMainLooper().idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowMainLooper().idle();
	}

	/** The number waiting for the engine's next frame. */
	private Object queued() throws Exception {
		Field number = NumberDialog.class.getDeclaredField("mNumber");
		number.setAccessible(true);
		return number.get(game.mNumberDialog);
	}

	@Test
	public void typedNumberReachesTheEngineOnTheNextFrame() throws Exception {
		typeNumber("13800138000");
		assertEquals("13800138000", queued());
		assertNull(ShadowToast.getLatestToast());
		KooGLSurfaceView gl = (KooGLSurfaceView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		gl.onDrawFrame(null);
		assertNull(queued());
	}

	@Test
	public void wrongNumberOrFailedPropShowsItsToast() throws Exception {
		typeNumber("12345");
		assertNull(queued());
		assertEquals("输入的手机号码不正确，请重新获取", ShadowToast.getTextOfLatestToast());

		NumberDialog.doGetPropFail();
		shadowMainLooper().idle();
		assertEquals("获取道具失败", ShadowToast.getTextOfLatestToast());
	}
}
