package com.quarovo.zaiyiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import cn.quarovo.android.PayDialog;
import cn.quarovo.ui.KooGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KooTogetherGLTest {

	@Test
	public void startShowsGLViewAndFramesReachEngine() {
		KooTogetherGL game = Robolectric.buildActivity(KooTogetherGL.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		KooGLSurfaceView gl = (KooGLSurfaceView) layout.getChildAt(0);
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.videoview).getVisibility());

		// a result queued for the engine is handed on before the engine's frame
		PayDialog.setPayFlag(PayDialog.PAY_INIT);
		gl.setIsDraw(false);
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 480, 800);
		gl.onDrawFrame(null);
		assertEquals(PayDialog.PAY_NONE, game.mPayDialog.getPayFlag());
		assertTrue(gl.getIsDraw());
	}
}
