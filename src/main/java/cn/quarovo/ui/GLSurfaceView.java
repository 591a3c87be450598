package cn.quarovo.ui;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * 游戏的GL视图：渲染线程在每一帧调用Renderer，只有引擎画了新的一帧才提交到屏幕
 */
public abstract class GLSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	private GLThread mGLThread;

	public GLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * 设置Renderer并启动渲染线程
	 */
	public void setRenderer(Renderer renderer) {
		mGLThread = new GLThread(renderer);
		mGLThread.start();
	}

	/**
	 * 引擎是否画好了一帧
	 */
	public abstract boolean getIsDraw();

	public abstract void setIsDraw(boolean isDraw);

	public void onPause() {
		mGLThread.setPaused(true);
	}

	public void onResume() {
		mGLThread.setPaused(false);
	}

	// 窗口关闭时结束渲染线程
	@Override
	protected void onDetachedFromWindow() {
		mGLThread.interrupt();
		super.onDetachedFromWindow();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mGLThread.setHolder(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mGLThread.setSize(w, h);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mGLThread.setHolder(null);
	}

	private class GLThread extends Thread {
		private final Renderer mRenderer;
		private SurfaceHolder mHolder = null;
		private boolean mPaused = false;
		private boolean mSizeChanged = false;
		private int mWidth;
		private int mHeight;

		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLConfig mEglConfig;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface = null;

		GLThread(Renderer renderer) {
			super("GLThread");
			mRenderer = renderer;
		}

		synchronized void setPaused(boolean paused) {
			mPaused = paused;
			notifyAll();
		}

		synchronized void setSize(int w, int h) {
			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
			notifyAll();
		}

		// 表面销毁时等渲染线程放开它
		synchronized void setHolder(SurfaceHolder holder) {
			mHolder = holder;
			notifyAll();
			try {
				while (holder == null && mEglSurface != null && isAlive()) {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		public void run() {
			try {
				while (true) {
					SurfaceHolder holder;
					boolean sizeChanged;
					int w, h;
					synchronized (this) {
						while (mPaused || mHolder == null) {
							releaseEgl();
							notifyAll();
							wait();
						}
						holder = mHolder;
						sizeChanged = mSizeChanged;
						mSizeChanged = false;
						w = mWidth;
						h = mHeight;
						// 在锁内建立EGL表面，表面销毁时setHolder(null)等它放开
						if (mEglSurface == null) {
							createEgl(holder);
							mRenderer.onSurfaceCreated((GL10) mEglContext.getGL(),
									mEglConfig);
							sizeChanged = true;
						}
					}
					GL10 gl = (GL10) mEglContext.getGL();
					if (sizeChanged) {
						mRenderer.onSurfaceChanged(gl, w, h);
					}
					mRenderer.onDrawFrame(gl);
					if (getIsDraw()) {
						mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
						setIsDraw(false);
					}
				}
			} catch (InterruptedException e) {
			} finally {
				releaseEgl();
			}
		}

		private void createEgl(SurfaceHolder holder) {
			mEgl = (EGL10) EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			mEgl.eglInitialize(mEglDisplay, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			mEgl.eglChooseConfig(mEglDisplay, new int[] { EGL10.EGL_DEPTH_SIZE,
					16, EGL10.EGL_NONE }, configs, 1, new int[1]);
			mEglConfig = configs[0];
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
					EGL10.EGL_NO_CONTEXT, null);
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig,
					holder, null);
			mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
					mEglContext);
		}

		private void releaseEgl() {
			if (mEglSurface == null) {
				return;
			}
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEgl.eglTerminate(mEglDisplay);
			mEglSurface = null;
		}
	}
}
