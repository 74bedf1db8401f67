/*
 * Drives one level through its mid-level menu with GameHost and checks each menu action by the
 * static state it leaves in GCanvas, Rank and Sound. The menu helper opens the menu before every
 * step. A tower is built first, so the restart can be seen to remove it. Quit is cancelled once
 * and then confirmed, so both dialog buttons are exercised.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mid-level menu: resume, sound and music, restart, and quit with its dialog. */
@RunWith(RobolectricTestRunner.class)
public class MidMenuTest {

	/**
	 * Opens the menu and checks that it both raises the mid-menu system event and pauses the rank,
	 * then runs ten frames before the caller taps any menu button.
	 */
	private static void menu(GameHost host) {
		host.tap(455, 295);
		assertEquals(GCanvas.SYS_MIDMENU, GCanvas.getSystemEvent());
		assertTrue(Rank.isPause());
		host.frames(10);
	}

	@Test
	public void resumeTogglesRestartAndQuit() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		host.build(140, 180, 0);

		menu(host);
		host.tap(240, 93);
		assertEquals(0, GCanvas.getSystemEvent());
		assertFalse(Rank.isPause());

		menu(host);
		host.tap(354, 183);
		// Each tap flips one flag, so the second pair of taps turns sound and music back on.
		assertFalse(Sound.openSound);
		host.tap(354, 231);
		assertFalse(Sound.openMusic);
		host.tap(354, 183);
		host.tap(354, 231);
		assertTrue(Sound.openSound && Sound.openMusic);

		// Restart returns to ST_RANK; once its event clears, the tower built at (140, 180) is gone
		// and money reads 300 again.
		host.go(240, 143, GCanvas.ST_RANK);
		host.untilEvent(0, 200);
		assertEquals(-1, Rank.getTower(140, 180));
		assertEquals(300, Rank.money);
		// The first wave is reached again, as it was before the first menu was opened.
		host.toFirstWave();

		menu(host);
		host.tap(240, 193);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling quit closes the dialog and leaves the rank in play with no system event.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frames(3);
		assertFalse(dialog.isShowing());
		assertEquals(GCanvas.ST_RANK, GCanvas.gameStatus);
		assertEquals(0, GCanvas.getSystemEvent());

		menu(host);
		host.tap(240, 193);
		// Confirming quit leaves the level for choose rank within 300 frames.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitState(GCanvas.ST_CHOOSERANK, 300));
	}
}
