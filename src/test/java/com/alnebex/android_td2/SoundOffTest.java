/*
 * Taps the sound-off choice on the boot screen and checks that the title screen opens with both
 * Sound flags cleared. It also checks that the music player, read by reflection, is not playing.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundOffTest {

	@Test
	public void soundOffMutesMusicAndSoundAndGoesToTitle() {
		GameHost host = GameHost.boot();
		host.tap(430, 300);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		assertFalse(Sound.openMusic);
		assertFalse(Sound.openSound);
		MediaPlayer music = ReflectionHelpers.getStaticField(Sound.class, "sndPlayers");
		assertFalse(music.isPlaying());
	}
}
