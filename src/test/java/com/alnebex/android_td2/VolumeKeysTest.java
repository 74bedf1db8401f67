/*
 * Presses the volume keys in the menu and checks that each press moves GMIDlet's music stream by
 * exactly one step, with GCanvas.currentVol following it. The start volume is read first, so the
 * expected values are relative to whatever level the stream starts at.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeysTest {

	@Test
	public void volumeKeysStepTheMusicStream() {
		GameHost host = GameHost.menu();
		AudioManager audio = GMIDlet.audiomanage;
		int start = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(start + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(start + 2, GCanvas.currentVol);
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(start + 1, GCanvas.currentVol);
	}
}
