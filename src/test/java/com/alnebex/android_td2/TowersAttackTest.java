/*
 * Builds two towers in level (0, 0) and runs frames until the rank stops or 1500 pass. On the way
 * it records whether any bullet existed, whether the first tower turned from 180 degrees, and
 * whether an effect of type 1 appeared. At the end the first wave must be cleared with the home
 * untouched and every kill paid.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Built towers turn and fire at enemies in range; bullets hit, effects show, kills pay. */
@RunWith(RobolectricTestRunner.class)
public class TowersAttackTest {

	@Test
	public void towersShootEnemiesDeadAndPaid() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		int pea = host.build(140, 180, 0);
		host.build(300, 180, 0);
		// Two builds leave 100, and the final check adds 5 * 10 for the kills.
		assertEquals(100, Rank.money);

		boolean fired = false, hitEffect = false, turned = false;
		// The flags are OR-ed each frame, since bullets and effects come and go between frames.
		for (int i = 0; i < 1500 && Rank.running; i++) {
			host.frame();
			fired |= !Rank.bullet.isEmpty();
			turned |= Rank.tower[pea].getDegrees() != 180;
			for (int[] e : Effect.EffectV)
				hitEffect |= e[Effect.EFT_TYPE] == 1;
		}
		assertTrue(fired && hitEffect && turned);
		assertEquals(1, Rank.curWave);
		assertEquals(10, Rank.curHomeHp);
		for (EnemyTD e : Rank.enemy)
			assertTrue(e.isDead());
		assertEquals(100 + 5 * 10, Rank.money);
	}
}
