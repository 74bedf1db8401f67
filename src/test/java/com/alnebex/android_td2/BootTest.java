package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game starts from its launcher activity, goes through its opening screens to the menu. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void soundOnLeadsToTitleWithMenuMusicThenMenu() {
		GameHost host = new GameHost().start();
		assertEquals(GCanvas.ST_SP, GCanvas.gameStatus);
		// The opening screens run ST_SP, then ST_CP, then ST_ISSOUND, each within 40 frames.
		assertTrue(host.waitState(GCanvas.ST_CP, 40));
		assertTrue(host.waitState(GCanvas.ST_ISSOUND, 40));
		host.loaded();
		// the boot load ran: tables, scripts' globals and the pay points are in
		assertEquals(39, Engine.soldier.length);
		assertEquals(5, Engine.rankLen.length);
		assertEquals(6, Message.PPData.length);

		host.tap(50, 300);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		// The menu music player is a private field, so it is read by reflection.
		MediaPlayer music = ReflectionHelpers.getStaticField(Sound.class, "sndPlayers");
		assertTrue(music.isPlaying());
		assertTrue(Sound.openMusic && Sound.openSound);

		host.tap(300, 100);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);

		// the saved notice is shown from the UI thread
		host.activity.showToast();
		// The toast is posted to the main looper; a frame idles the looper, which shows it.
		host.frame();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}
}
