package com.quarovo.zaiyiqi;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.quarovo.ui.KooGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as Android would, does the GL thread's part once and presses Back,
 * printing what the window shows. An example, not a test: `mvn test` does not run it;
 * the README says how to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		KooTogetherGL game = Robolectric.buildActivity(KooTogetherGL.class)
				.create().start().resume().visible().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);

		KooGLSurfaceView gl = (KooGLSurfaceView) layout.getChildAt(0);
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 480, 800);
		for (int i = 1; i <= 3; i++) {
			gl.onDrawFrame(null);
			if (gl.getIsDraw()) {
				System.out.println("frame " + i + " posted");
				gl.setIsDraw(false);
			}
		}

		System.out.println("window of " + game.getClass().getName() + ":");
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			String id = view.getId() == View.NO_ID ? "-" : game.getResources().getResourceEntryName(view.getId());
			System.out.println("  " + view.getClass().getName() + " id=" + id + " "
					+ (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowMainLooper().idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Back opens: \"" + shadowOf(dialog).getTitle() + "\" ["
				+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
	}
}
