/*
 * Opens the settings fold-out from the menu and taps each of its four entries. The toggles are
 * checked by the Sound flags and by whether the music player, read by reflection, is really
 * playing. Each toggle is tapped twice, so music and sound end up on again. Returning from help
 * lands in the menu, so the fold-out is reopened and given ten frames before about is tapped.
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

/** The settings fold-out: music and sound toggles, then help and about, each with its way back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void togglesAndOpensHelpAndAbout() {
		GameHost host = GameHost.menu();
		host.tap(452, 27);
		assertEquals(GCanvas.ST_SETUP, GCanvas.gameStatus);
		host.frames(10);

		MediaPlayer music = ReflectionHelpers.getStaticField(Sound.class, "sndPlayers");
		host.tap(452, 75);
		assertFalse(Sound.openMusic);
		// Turning music off stops the player as well as clearing the flag, and turning it on
		// restarts playback.
		assertFalse(music.isPlaying());
		host.tap(452, 75);
		assertTrue(Sound.openMusic);
		assertTrue(music.isPlaying());
		host.tap(452, 115);
		assertFalse(Sound.openSound);
		host.tap(452, 115);
		assertTrue(Sound.openSound);

		host.go(452, 155, GCanvas.ST_HELP);
		host.go(25, 25, GCanvas.ST_MENU);
		host.tap(452, 27);
		host.frames(10);
		host.go(452, 195, GCanvas.ST_ABOUT);
		host.go(25, 25, GCanvas.ST_MENU);
	}
}
