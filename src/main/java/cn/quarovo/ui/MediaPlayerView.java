/*
 * Plays a video from a file path or a packaged asset on this SurfaceView, driven by the state code
 * in `mState` and two readiness flags. Playback begins only when readyToPlay holds: the player
 * exists, the surface exists, the player is prepared and the video size is known. start,
 * surfaceCreated and onPrepared each check this, so whichever runs last starts playback.
 * Destroying the surface releases the player, saves the position in mSeekTo and leaves WANT_PLAY,
 * so a recreated surface reopens the video and resumes. setVideoPath must come before start, which
 * ignores calls while uninitialized.
 */
package cn.quarovo.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

public class MediaPlayerView extends SurfaceView implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = "MediaPlayerView";
	/**
	 * The state codes are used only inside this class; WANT_PLAY means start was requested but not
	 * all readiness conditions held yet.
	 */
	private static final int STATE_UNINITIALIZE = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_STOP = 3;
	private static final int STATE_PLAY = 4;
	private static final int STATE_WANT_PLAY = 5;
	private String mVideoPath;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * The size flag is set by onVideoSizeChanged, the prepared flag by onPrepared, and release
	 * clears both.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private OnErrorListener mErrorListener = null;
	private MediaPlayer.OnCompletionListener mCompletionListener = null;
	private int mState = STATE_UNINITIALIZE;
	/**
	 * Position in milliseconds to seek to on the next start: the pause position, or 0 after stop
	 * or a new path.
	 */
	private int mSeekTo = 0;

	public MediaPlayerView(Context context) {
		super(context);
		initVideoView();
	}

	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		getHolder().addCallback(this);
		// Push-buffer surfaces are what video output needs on older Android versions; newer
		// versions ignore this call.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Called before release in setVideoPath, so a new video starts at position 0.
	 */
	private void reset() {
		mSeekTo = 0;
		mState = STATE_UNINITIALIZE;
	}

	/**
	 * Clears the size and readiness flags together with the player, so readyToPlay stays false
	 * until a new player reports both again.
	 */
	private void release() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;

		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Opens and prepares the new video but does not play it; the caller still has to call start.
	 */
	public void setVideoPath(String path) {
		mVideoPath = path;
		reset();
		release();
		mState = STATE_READY;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * UNINITIALIZE means no path has been set and PLAY means nothing to do. After stop, or after
	 * the surface was destroyed while paused, the player is null and is reopened here.
	 */
	public void start() {
		if (mState == STATE_UNINITIALIZE || mState == STATE_PLAY) {
			return;
		}
		if (mState == STATE_PAUSE || mState == STATE_STOP) {
			if (mMediaPlayer == null) {
				openVideo();
			}
		}

		// If a condition is missing, surfaceCreated or onPrepared starts playback later because
		// they also check WANT_PLAY.
		mState = STATE_WANT_PLAY;
		if (readyToPlay()) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.seekTo(mSeekTo);
			mMediaPlayer.start();
			mState = STATE_PLAY;
		}
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mState = STATE_PAUSE;
			// The position is saved so that start or surfaceCreated can seek back to it.
			mSeekTo = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}

	/**
	 * Releases the player, so the next start reopens the video from position 0.
	 */
	public void stop() {
		if (mMediaPlayer != null) {
			mSeekTo = 0;
			mState = STATE_STOP;
			mMediaPlayer.stop();
			release();
		}
	}

	public int getDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : -1;
	}

	public boolean readyToPlay() {
		return mMediaPlayer != null && mSurfaceHolder != null
				&& mIsVideoReadyToBePlayed && mIsVideoSizeKnown;
	}

	/**
	 * A path that exists on disk is opened as a Uri; anything else is treated as a path inside the
	 * app's assets. Preparation is synchronous, and the listeners are attached afterwards. Any
	 * exception is logged, and the error listener is called later through post.
	 */
	private void openVideo() {
		try {
			mMediaPlayer = new MediaPlayer();
			File file = new File(mVideoPath);
			if (!file.exists()) {
				// Not a file on disk: fall back to the packaged assets.
				try {
					AssetFileDescriptor afd = getContext().getAssets()
							.openFd(mVideoPath);
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// MediaPlayer does not need the asset descriptor to stay open once
					// setDataSource has returned.
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			} else {
				mMediaPlayer.setDataSource(getContext(),
						Uri.parse(mVideoPath));
			}

			mMediaPlayer.prepare();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			if (mCompletionListener != null) {
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			// 打不开的视频交给错误处理，和播放中的错误一样在之后通知
			post(new Runnable() {
				public void run() {
					if (mErrorListener != null) {
						mErrorListener.onError();
					}
				}
			});
		}
	}

	public interface OnErrorListener {
		public abstract void onError();
	}

	/**
	 * The listener is stored as well as applied, because openVideo attaches it to every later
	 * player.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(l);
		}
	}

	public void setOnErrorListener(OnErrorListener l) {
		mErrorListener = l;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mSurfaceWidth = w;
		mSurfaceHeight = h;
	}

	/**
	 * The existing player is reused when present; otherwise WANT_PLAY reopens the video.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// 表面销毁时中断的播放重新打开，准备好后接着播放
		if (mState == STATE_WANT_PLAY && mMediaPlayer == null) {
			openVideo();
		}
		if ((mState == STATE_PAUSE || mState == STATE_WANT_PLAY)
				&& readyToPlay()) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.seekTo(mSeekTo);
			mMediaPlayer.start();
			mState = STATE_PLAY;
		}
	}

	/**
	 * Only a playing view records its position and returns to WANT_PLAY. The player is released in
	 * every state, so a paused view needs start to reopen it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mState == STATE_PLAY) {
			mSeekTo = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.stop();
			mState = STATE_WANT_PLAY;
		}
		release();
	}

	public void onPrepared(MediaPlayer mp) {
		mIsVideoReadyToBePlayed = true;
		if (readyToPlay()) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.seekTo(mSeekTo);
			mMediaPlayer.start();
			mState = STATE_PLAY;
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero dimension goes to the error listener and leaves mIsVideoSizeKnown unset, so
		// playback cannot start.
		if (width == 0 || height == 0) {
			if (mErrorListener != null) {
				mErrorListener.onError();
			}

		} else {
			mIsVideoSizeKnown = true;
			mVideoWidth = width;
			mVideoHeight = height;
		}
	}
}
