package cn.quarovo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cn.quarovo.ui.KooMediaPlayerView;

import com.quarovo.zaiyiqi.KooTogetherGL;
import com.quarovo.zaiyiqi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {

	private final KooTogetherGL game = Robolectric.buildActivity(KooTogetherGL.class).setup().get();
	private final View gl = ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	private final KooMediaPlayerView video = (KooMediaPlayerView) game.findViewById(R.id.videoview);
	private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

	/** The engine plays a video file of 3 seconds over the game. */
	private VideoEngine play() throws Exception {
		File file = new File(game.getFilesDir(), "intro.mp4");
		new FileOutputStream(file).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.parse(file.getPath())),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		VideoEngine engine = new VideoEngine(game);
		engine.setVideoPath(file.getPath());
		engine.play();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, gl.getVisibility());
		return engine;
	}

	private void assertGameShown() {
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, gl.getVisibility());
	}

	@Test
	public void videoPlaysOverTheGameUntilItCompletes() throws Exception {
		VideoEngine engine = play();
		assertEquals(3000, engine.getDuration());
		player[0].invokeCompletionListener();
		assertGameShown();
	}

	@Test
	public void aVideoWithoutSizeOrAStopGivesTheGameBack() throws Exception {
		play();
		video.onVideoSizeChanged(null, 0, 0);
		assertGameShown();

		VideoEngine engine = play();
		engine.pause();
		engine.resume();
		engine.stop();
		assertGameShown();
		assertEquals(-1, engine.getDuration());
	}

	@Test
	public void aVideoThatCannotBeOpenedGivesTheGameBack() {
		VideoEngine engine = new VideoEngine(game);
		engine.setVideoPath("missing.mp4");
		engine.play();
		shadowMainLooper().idle();
		assertGameShown();
	}

	/** The video view's surface comes, and the player is ready: the video plays. */
	private void surfaceAndPlayerReady() {
		video.surfaceCreated(video.getHolder());
		video.onVideoSizeChanged(null, 320, 240);
		video.onPrepared(null);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void aVideoCutOffByItsSurfaceGoesOnWhenTheSurfaceIsBack() throws Exception {
		play();
		surfaceAndPlayerReady();
		shadowMainLooper().idleFor(Duration.ofSeconds(1));
		video.surfaceDestroyed(video.getHolder());
		surfaceAndPlayerReady();
		shadowMainLooper().idle();
		assertEquals(1000, player[0].getCurrentPositionRaw());
	}
}
