/*
 * Enters choose season from the menu and checks that the menu's music player has ended. It then
 * goes in and out of help and the menu to show each way back lands in the right state. The
 * carousel is moved by arrow taps and drags, and Engine.gameSeason is read only after frames have
 * run. Finally a locked season is refused and season 0 is entered.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Choose season: help and back, the carousel by arrows and drags, a locked season refused. */
@RunWith(RobolectricTestRunner.class)
public class SeasonTest {

	@Test
	public void carouselRefusesLockedSeasonAndEntersSeasonZero() {
		GameHost host = GameHost.menu();
		// The private player field is read by reflection before leaving the menu, so the reference
		// still points at the menu's player afterwards.
		MediaPlayer menuMusic = ReflectionHelpers.getStaticField(Sound.class, "sndPlayers");
		host.go(246, 215, GCanvas.ST_SEASON);
		// the season's music takes over and the menu's player is let go
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
		host.go(455, 25, GCanvas.ST_HELP);
		host.go(25, 25, GCanvas.ST_MENU);
		host.go(246, 215, GCanvas.ST_SEASON);
		host.go(25, 25, GCanvas.ST_MENU);
		host.go(246, 215, GCanvas.ST_SEASON);

		// The left arrow from the starting season lands on season 3.
		host.tap(35, 175);
		host.frames(20);
		assertEquals(3, Engine.gameSeason);
		// Season 3 is locked in a fresh game, so tapping the center keeps the season screen.
		host.tap(236, 200);
		host.frames(10);
		assertEquals(GCanvas.ST_SEASON, GCanvas.gameStatus);
		// A rightward drag steps the carousel back one season, from 3 to 2; the opposite drag then
		// undoes it.
		host.drag(100, 200, 300, 200);
		host.frames(20);
		assertEquals(2, Engine.gameSeason);
		host.drag(300, 200, 100, 200);
		host.frames(20);
		// The right arrow from the last season wraps round to season 0.
		host.tap(445, 175);
		host.frames(20);
		assertEquals(0, Engine.gameSeason);
		host.go(236, 200, GCanvas.ST_CHOOSERANK);
	}
}
