package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game starts from its launcher activity and goes through its opening screens. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void startsOnSoundChoiceThenTitle() {
		GameHost host = new GameHost().start();
		assertEquals(GCanvas.ST_SP, GCanvas.gameStatus);
		assertTrue(host.waitState(GCanvas.ST_CP, 40));
		assertTrue(host.waitState(GCanvas.ST_ISSOUND, 40));
		host.tap(50, 300);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
	}
}
