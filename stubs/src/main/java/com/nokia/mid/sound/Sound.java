// Plain stand-in for Nokia's com.nokia.mid.sound.Sound (a device API), written from
// SoundManager's calls. No sound device: play and stop only change the state.
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int SOUND_UNINITIALIZED = 3;
	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int type;
	private int gain;
	private int state;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
		state = SOUND_STOPPED;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loops) {
		// Stays PLAYING until stop(), unlike a device.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
