/*
 * Pauses and resumes the activity controller during the first wave of rank 0. It checks that the
 * rank's pause flag, the music player and the screen state change together. It then checks that
 * two taps bring the level back.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The activity paused and resumed in a level shows the pause screen; a tap returns. */
@RunWith(RobolectricTestRunner.class)
public class InterruptionTest {

	@Test
	public void pauseAndResumeShowPauseScreen() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		host.controller.pause();
		assertTrue(Rank.isPause());
		MediaPlayer music = ReflectionHelpers.getStaticField(Sound.class, "sndPlayers");
		assertFalse(music.isPlaying());
		host.controller.resume();
		assertEquals(GCanvas.ST_PAUSE, GCanvas.gameStatus);
		host.frames(5);
		// The first tap returns to the level screen with the music playing again; the pause flag
		// is checked only after a second tap at another spot.
		host.tap(260, 220);
		assertEquals(GCanvas.ST_RANK, GCanvas.gameStatus);
		assertTrue(music.isPlaying());
		host.tap(415, 295);
		assertFalse(Rank.isPause());
	}
}
