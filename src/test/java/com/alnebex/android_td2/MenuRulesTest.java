/*
 * Tests the pieces the menu screens rely on, each called directly: reading pack entries, loading
 * the shipped db pack with an extra table, image lookup and ray distance, blend and outline
 * drawing, rank and season arithmetic over rankLen, the starting locks, and how the drag carousels
 * turn and settle. Several tests use the same rankLen table { 2, 1, 1, 1, 2 }, which is seven
 * ranks over five seasons.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Rules the menu screens rest on: pak reading, rank and season arithmetic, locks, carousels. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

	/** A pack with entries "0" (bytes 1,2) and "13" (bytes 3,4,5). */
	private static DataInputStream pack(int magic) {
		// The magic argument becomes the header's second byte, so each caller decides whether the
		// pack is accepted.
		return new DataInputStream(new ByteArrayInputStream(new byte[] { 0, (byte) magic, 0, 2,
				1, '0', 2, '1', '3', 0, 0, 0, 2, 0, 0, 0, 5, 1, 2, 3, 4, 5 }));
	}

	@Test
	public void packEntriesAreFoundByNameAndLength() throws Exception {
		DataInputStream in = pack(0x41);
		// A found entry's length comes back and the stream is left at its data, so the next byte
		// read is 3; a name that isn't in the pack gives -1.
		assertEquals(3, Data.searchFile(in, "13"));
		assertEquals(3, in.readByte());
		assertEquals(-1, Data.searchFile(pack(0x41), "1"));
		assertEquals(2, Data.searchFile(pack(0x41), "0"));
		// A pack with the other magic is refused with -1.
		assertEquals(-1, Data.openPack(pack(0x42)));
		Data.openPack(pack(0x41));
		assertEquals(14, Data.getPackLen(Data.files));
	}

	/** The shipped db pack with a trials table put first: the game loads no trials, so that is passed over. */
	@Test
	public void dbPackPassesOverTheTablesItDoesNotLoad() throws Exception {
		GCanvas.res = RuntimeEnvironment.getApplication().getResources();
		DataInputStream in = Tools.openFile("data/db.pak");
		Data.openPack(in);
		ByteArrayOutputStream pak = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pak);
		// Rebuilds the pack with a 14-character table first: the new entry ends at 3, every
		// shipped end offset moves 3 bytes later, and its three bytes come before the shipped
		// data, which follows unchanged.
		out.writeShort('A');
		out.writeShort(Data.files.length + 1);
		out.writeByte(14);
		out.writeBytes("trialsRankInfo");
		for (String name : Data.files) {
			out.writeByte(name.length());
			out.writeBytes(name);
		}
		out.writeInt(3);
		for (int end : Data.offsetArray)
			out.writeInt(end + 3);
		out.write(new byte[] { 0, 1, 7 });
		out.write(in.readAllBytes());
		File apk = File.createTempFile("dbpak", ".zip");
		// The rebuilt pack is zipped at assets/data/db.pak, and the zip is added as an asset path
		// through reflection so the asset manager can see it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/data/db.pak"));
			zip.write(pak.toByteArray());
		}
		ReflectionHelpers.callInstanceMethod(GCanvas.res.getAssets(), "addAssetPath",
				ClassParameter.from(String.class, apk.getPath()));
		Data.loadDB();
		// These counts match the shipped tables, which shows the extra table was passed over.
		assertEquals(39, Engine.soldier.length);
		assertEquals(5, Engine.buffData.length);
		assertEquals(8, Engine.cards.length);
	}

	/**
	 * Drawing aids: an image that no pack holds is none, a point beyond a ray's second point is
	 * measured across the ray, an image's blend mode and a string's outline colour are kept.
	 */
	@Test
	public void drawingAids() {
		GCanvas.res = RuntimeEnvironment.getApplication().getResources();
		// group 5 ("more") has no pack
		assertNull(Tools.getImage(5, 0));
		// The point 20,5 lies past the ray's second point 10,0, yet the result is 5 across the ray
		// rather than about 11.18 to 10,0.
		assertEquals(5f, Tools.pointToRay(0, 0, 10, 0, 20, 5), 0.01f);

		Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screen);
		c.drawColor(Color.WHITE);
		Tools.initXfremodes();
		// key 0 is SCREEN: the about page's dark corner over white stays white
		Tools.addImage(16, 0, 0, 0, (byte) 0, (byte) 0, 0, 0, 0f, 0f, null, null, null, 0);
		Tools.drawAll(c, new Paint());
		assertEquals(Color.WHITE, screen.getPixel(2, 2));

		// a cyan outline (0xff00ffff) behind a clear string, on black: no red in it
		c.drawColor(Color.BLACK);
		// Cyan has red 0 and green 255, so across the whole screen green must reach 255 while red
		// stays at 0.
		Tools.addColorString("MMMM", 100, 100, (byte) 0, 0xff00ffff, 0, 0, 16);
		Tools.drawAll(c, new Paint());
		int red = 0, green = 0;
		for (int x = 0; x < 480; x++)
			for (int y = 0; y < 320; y++) {
				red = Math.max(red, Color.red(screen.getPixel(x, y)));
				green = Math.max(green, Color.green(screen.getPixel(x, y)));
			}
		assertEquals(0, red);
		assertEquals(255, green);
	}

	@Test
	public void rankAndSeasonArithmeticFollowsRankLen() {
		Engine.startRank = 0;
		Engine.rankLen = new short[] { 2, 1, 1, 1, 2 };
		// With start 0, season 2 begins at rank 2 + 1 = 3 and season 4 at 5. Rank 1 falls in
		// season 0, rank 2 in season 1 and rank 6 in season 4, while rank 7 lies past the table
		// and gives 5.
		assertEquals(3, Engine.getGameRank(2, 0));
		assertEquals(5, Engine.getGameRank(4, 0));
		assertEquals(0, Engine.getSeasonIndex(1));
		assertEquals(1, Engine.getSeasonIndex(2));
		assertEquals(4, Engine.getSeasonIndex(6));
		assertEquals(5, Engine.getSeasonIndex(7));

		Engine.gameMode = Engine.MODE_RISK;
		Engine.gameSeason = 0;
		Engine.gameRank = 1;
		// getRankIndex is the place within the season: rank 1 is second in season 0, and rank 4 is
		// first in season 3, which holds one rank. In challenge mode, rank 6 is second of the two
		// in season 4.
		assertEquals(1, Engine.getRankIndex());
		Engine.gameSeason = 3;
		Engine.gameRank = 4;
		assertEquals(0, Engine.getRankIndex());
		assertEquals(1, Engine.rankLenght());
		Engine.gameMode = Engine.MODE_CHALLENGE;
		Engine.gameSeason = 4;
		Engine.gameRank = 6;
		assertEquals(1, Engine.getRankIndex());
		assertEquals(2, Engine.rankLenght());
	}

	@Test
	public void onlyTheStartRankAndFirstSeasonStartUnlocked() {
		Engine.rankLen = new short[] { 2, 1, 1, 1, 2 };
		// Starting at rank 1, the lock table covers 1 + 7 = 8 ranks, and only rank 1 is open.
		Rank.initRankData(1, Engine.rankLen);
		assertEquals(8, Rank.rankLock.length);
		for (int i = 0; i < Rank.rankLock.length; i++)
			assertEquals(i == 1, Rank.rankLock[i]);
		Engine.initSeason();
		assertArrayEquals(new boolean[] { true, false, false, false, false }, Engine.seasonLock);
	}

	@Test
	public void releasedDragsTurnOnePageWrappingOrClamped() {
		// Season carousel of 4 pages: a -70 drag stays on page 0, +100 wraps to 3 and -100 wraps
		// back to 0.
		UI.initDragWindow(UI.WT_SEASON, 0, 4, 0, 0, 0, 0, 90, 320, 20, 3);
		UI.mx = -70;
		UI.releaseWindow();
		assertEquals(0, UI.nextIndex);
		UI.mx = 100;
		UI.releaseWindow();
		assertEquals(3, UI.nextIndex);
		UI.mx = -100;
		UI.releaseWindow();
		assertEquals(0, UI.nextIndex);

		// The boss carousel of 2 pages starts at 1 and is clamped: -100 stays at 1, and two drags
		// of +100 reach 0 and stop there.
		UI.initDragWindow(UI.WT_BOSS, 1, 2, 0, 0, 0, 0, 480, 106, 80);
		UI.mx = -100;
		UI.releaseWindow();
		assertEquals(1, UI.nextIndex);
		UI.mx = 100;
		UI.releaseWindow();
		UI.mx = 100;
		UI.releaseWindow();
		assertEquals(0, UI.nextIndex);

		UI.initDragWindow(UI.WT_SHOP, 2, 5, 0, 0, 0, 0, 140, 106, 80);
		// The shop carousel starts at page 2 of 5 and stays there on a -100 drag.
		UI.mx = -100;
		UI.releaseWindow();
		assertEquals(2, UI.nextIndex);
	}

	@Test
	public void settledPageSetsSeasonOrRank() {
		Engine.startRank = 0;
		Engine.rankLen = new short[] { 2, 1, 1, 1, 2 };
		GCanvas.gameStatus = GCanvas.ST_SEASON;
		UI.initDragWindow(UI.WT_SEASON, 0, 4, 0, 0, 0, 0, 90, 320, 20, 3);
		// changeIndex(-1) from season 0 heads for page 3; once it settles, the season is 3 and the
		// offset mwx is back to 0.
		UI.changeIndex(-1);
		for (int i = 0; i < 30 && UI.windowIndex != 3; i++)
			UI.runWindow();
		assertEquals(3, Engine.gameSeason);
		assertEquals(0, UI.mwx);

		GCanvas.gameStatus = GCanvas.ST_CHOOSEBOSS;
		Engine.gameSeason = 4;
		UI.initDragWindow(UI.WT_BOSS, 0, 2, 0, 0, 0, 0, 480, 106, 80);
		// In season 4 the boss page 1 maps to rank 6, the second rank of that season; moved shows
		// that the window slid before it settled.
		UI.changeIndex(1);
		boolean moved = false;
		for (int i = 0; i < 30 && UI.windowIndex != 1; i++) {
			UI.runWindow();
			moved |= UI.mwx != 0;
		}
		assertTrue(moved);
		assertEquals(6, Engine.gameRank);
		assertEquals(1, UI.windowIndex);
	}
}
