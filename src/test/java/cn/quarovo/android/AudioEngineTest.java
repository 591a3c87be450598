package cn.quarovo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

	@Test
	public void pcmIsPlayedThroughAnAudioTrack() throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

		AudioEngine.play();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, AudioEngine.audioTrack.getPlayState());
		byte[] pcm = { 1, 2, 3, 4, 5, 6 };
		new AudioEngine().write(pcm, 2, 4);
		assertArrayEquals(new byte[] { 3, 4, 5, 6 }, played.toByteArray());
		AudioEngine.pause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, AudioEngine.audioTrack.getPlayState());
	}
}
