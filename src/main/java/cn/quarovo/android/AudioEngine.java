/*
 * Streams mono audio through one static AudioTrack; play() lazily creates it, and write() and
 * pause() silently do nothing until play() has run.
 */
package cn.quarovo.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;

public class AudioEngine {

	public static AudioTrack audioTrack;

	public static void play() {
		if (audioTrack == null) {
			// Created only once: 16000 Hz, 4000-byte buffer, streaming mode.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_DEFAULT, 
					4000,AudioTrack.MODE_STREAM);
		}
		audioTrack.play();
	}

	public void write(byte[] audioData, int offsetInBytes, int sizeInBytes)throws IOException {
		if (audioTrack != null) {
			audioTrack.write(audioData, offsetInBytes, sizeInBytes);
		}
	}

	public static void pause() {
		if (audioTrack != null) {
			audioTrack.pause();
		}
	}

}
