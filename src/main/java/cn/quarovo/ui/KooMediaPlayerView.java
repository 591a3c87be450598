/*
 * Plays video for a KooUiActivity, and whether playback completes or fails, makes the same calls:
 * tells native code playback is over, hides the video view and shows the GL view again.
 */
package cn.quarovo.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

public class KooMediaPlayerView extends MediaPlayerView implements
		MediaPlayer.OnCompletionListener, MediaPlayerView.OnErrorListener {

	private KooUiActivity mKooUi;

	public KooMediaPlayerView(KooUiActivity context) {
		super(context);
		mKooUi = context;

	}

	public KooMediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation from XML works only inside a KooUiActivity; otherwise this cast throws.
		mKooUi = (KooUiActivity) context;
	}

	public KooMediaPlayerView(KooUiActivity context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mKooUi = context;
	}

	public void onCompletion(MediaPlayer mp) {
		mKooUi.NativePlayOver();
		mKooUi.hideVideoView();
		mKooUi.showGLView();
	}

	public void onError() {
		mKooUi.NativePlayOver();
		mKooUi.hideVideoView();
		mKooUi.showGLView();
	}

}
