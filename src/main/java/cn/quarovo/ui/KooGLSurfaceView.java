/*
 * Acts as its own renderer and forwards each GL callback to the owning KooUiActivity; every frame
 * handles pending events before native drawing, and the draw flag is read and written on the
 * native side.
 */
package cn.quarovo.ui;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KooGLSurfaceView extends GLSurfaceView implements
		GLSurfaceView.Renderer {

	private KooUiActivity mKooUi;

	public KooGLSurfaceView(Context context) {
		super(context);
		setRenderer(this);
		// The cast requires a KooUiActivity context; any other context throws ClassCastException.
		mKooUi = (KooUiActivity) context;
	}

	public void onDrawFrame(GL10 gl) {
		mKooUi.handleAllEvents();

		mKooUi.NativeOnDrawFrame();
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		mKooUi.NativeOnSurfaceChanged(w, h);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mKooUi.surfaceCreated();
	}

	@Override
	public boolean getIsDraw() {
		return mKooUi.NativeGetIsDraw();
	}

	@Override
	public void setIsDraw(boolean isDraw) {
		mKooUi.NativeSetIsDraw(isDraw);
	}

}
