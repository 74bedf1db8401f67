/*
 * Opens the exit dialog twice, from the menu's top-left button and from BACK, checking that cancel
 * keeps the menu and confirm calls System.exit(0).
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The exit dialog, from the menu's exit button or BACK: cancel stays, confirm ends the game. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	@Test
	public void cancelStaysAndConfirmExits() {
		GameHost host = GameHost.menu();
		host.tap(25, 25);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The negative button dismisses the dialog and leaves the menu state as it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frames(3);
		assertFalse(dialog.isShowing());
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);

		host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(again);
		SecurityManager before = System.getSecurityManager();
		// This manager grants every permission but throws on exit, turning System.exit into an
		// exception that carries its status, so the test JVM survives.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs work that the click posted to the main looper, where the exit may happen.
			shadowOf(Looper.getMainLooper()).idle();
			fail("confirm did not end the game");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the previous manager lets later tests exit normally.
			System.setSecurityManager(before);
		}
	}
}
