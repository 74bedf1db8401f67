/*
 * Static helpers for 2D drawing on an Android Canvas: a bitmap cache filled from asset packs, a
 * deferred draw queue, and small math, geometry and random routines. The add* methods pack an
 * image group and index into one key (group × 800 + index). They may cull against the camera with
 * isDraw, then record each command into parallel per-slot arrays through setDrawData, parking
 * larger arrays in arrayV by index. Once per frame drawAll buckets the queued slots by depth,
 * replays them through drawMe and drawClipImage, then empties the queue. Bitmaps come from
 * images/<dir>.pak packs parsed by Data and are decoded lazily by getImage. All state is static:
 * the pack loaders lock Data.class, while drawAll and removeImageGroup lock the Tools class.
 */
package com.alnebex.android_td2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public final class Tools {
	/**
	 * Opens a file from the app's assets through the AssetManager of GCanvas.res and wraps it for
	 * binary reads; the caller owns the returned stream and must close it.
	 */
	public static DataInputStream openFile(String fileName) throws IOException {
		InputStream is = null;
		is = GCanvas.res.getAssets().open(fileName);
		if (is == null) {
			return null;
		}
		return new DataInputStream(is);
	}
	/**
	 * Capacity of the draw queue and also the multiplier that packs a group and an image index
	 * into one key: group 3, image 12 gives 3 × 800 + 12 = 2412, which getImage(int) splits back
	 * with 2412 / 800 = 3 and 2412 % 800 = 12. Image indices must therefore stay below 800.
	 */
	static final short GRUOP_MAX = 800;
	private static final int MAX = 800;
	public static final int MODE_SCREEN = 0;
	/**
	 * Marker stored in a slot's trans field to ask drawMe for a filled shape; getIsFill stores -1
	 * for an outline.
	 */
	public static final byte ISFILL = 99;
	public static final byte TYPE_ROUND_RECT = 0;
	public static final byte TYPE_RECT = 1;// 矩形
	public static final byte TYPE_ARC = 2;
	public static final byte TYPE_LINE = 3;// 画线段
	public static final byte TYPE_STRING = 4;// 字符串
	public static final byte TYPE_IMG = 5;// 图像
	public static final byte TYPE_NUM = 6;
	public static final byte TYPE_PANE = 7;
	public static final byte TYPE_FRAME = 8;
	public static final byte TYPE_COL_STRING = 9;
	public static final byte TYPE_CHARS = 10;
	public static final byte TYPE_MASK = 11;
	public static final byte TYPE_CHARS2 = 12;
	public static final byte TYPE_MASK_CIRCLE = 13;
	public static final byte TYPE_DEGREESIMG = 15;
	/**
	 * Anchor codes 0..8 run left, horizontal centre, right, each as top, vertical centre, bottom;
	 * 9..15 are single-edge codes that only some draw paths recognise.
	 */
	public static final byte LEFT_TOP = 0;
	public static final byte LEFT_VCENTER = 1;
	public static final byte LEFT_BOTTOM = 2;
	public static final byte HCENTER_TOP = 3;
	public static final byte HCENTER_VCENTER = 4;
	public static final byte HCENTER_BOTTOM = 5;
	public static final byte RIGHT_TOP = 6;
	public static final byte RIGHT_VCENTER = 7;
	public static final byte RIGHT_BOTTOM = 8;
	public static final byte BOTTOM = 9;
	public static final byte LEFT = 10;
	public static final byte RIGHT = 11;
	public static final byte CENTER = 12;
	public static final byte TOP = 13;
	public static final byte HCENTER = 14;
	public static final byte VCENTER = 15;
	public static final byte TYPE_CLIP = ISFILL;
	public static final byte TYPE_RESTORE_CLIP = 100;
	/**
	 * Flip modes read by drawClipImage; drawFrame swaps 0 with 1 and 2 with 3 by XOR with 1 when
	 * it mirrors a frame.
	 */
	public static final byte TRANS_NONE = 0;
	public static final byte TRANS_HORIZONTAL = 1;
	public static final byte TRANS_VERTICAL = 2;
	public static final byte TRANS_CENTER = 3;
	private static final int MAX_MAP = 5;
	/**
	 * Each D_ constant is the position of its directory in dirNames: D_MAP is 18 ("map"), D_HELP =
	 * 18 + 3 = 21 ("help"), D_BULLET = 21 + 7 = 28 ("bullet").
	 */
	public static final byte D_RANK = 0;
	public static final byte D_CHOOSERANK = D_RANK + 1;
	public static final byte D_DECK = D_CHOOSERANK + 1;
	public static final byte D_EFFECT = D_DECK + 1;
	public static final byte D_MIDMENU = D_EFFECT + 1;
	public static final byte D_MORE = D_MIDMENU + 1;
	public static final byte D_OPEN = D_MORE + 1;
	public static final byte D_UI_PUBLIC = D_OPEN + 1;
	public static final byte D_SPRITE = D_UI_PUBLIC + 1;
	public static final byte D_PUBLIC_SEASON_RANK = D_SPRITE + 1;
	public static final byte D_SEASON = D_PUBLIC_SEASON_RANK + 1;
	public static final byte D_SHOP = D_SEASON + 1;
	public static final byte D_CHOOSEBOSS = D_SHOP + 1;
	public static final byte D_PUBLIC_SEASON_BOSS_RANK = D_CHOOSEBOSS + 1;
	public static final byte D_LOAD = D_PUBLIC_SEASON_BOSS_RANK + 1;
	public static final byte D_TEACH = D_LOAD + 1;
	public static final byte D_ABOUT = D_TEACH + 1;
	public static final byte D_PUBLIC_SEASON_BOSS = D_ABOUT + 1;
	public static final byte D_MAP = D_PUBLIC_SEASON_BOSS + 1;
	public static final byte D_HELP = D_MAP + 3;
	public static final byte D_BULLET = D_HELP + 7;
	/**
	 * Pack names per image group; group gp is read from the asset "images/" + dirNames[gp] +
	 * ".pak", so adding a pack means appending here and keeping the D_ constants aligned.
	 */
	public static final String dirNames[] = { "rank", "choose_rank", "deck",
			"effect", "midmenu", "more", "open", "ui_public", "sprite",
			"public_season_rank", "season", "shop", "choose_boss",
			"public_season_boss_rank", "load", "teach", "about",
			"public_season_boss", "map", "icon_equip", "ui_statistic",
			"help", "th", "ui_inlay", "challenge", "ui_guoguanzanjiang",
			"ui_challegepass", "enemy", "bullet", };
	/**
	 * First group slot after the named packs (29); createImage(String[][]) fills slots 29 and up
	 * with tile rows, and imgGroup reserves MAX_MAP (5) of them.
	 */
	static int mapGroup = dirNames.length;
	/**
	 * Bitmap cache indexed [group][image index]; each row is created on first load with the size
	 * reported by the pack and set back to null when the group is freed.
	 */
	private static Bitmap imgGroup[][] = new Bitmap[mapGroup + MAX_MAP][];
	private static int anthors[] = { 1, 2, 3, 3, 6, 3, 5, 5, 7, };
	/**
	 * Vertical offsets that drawWaveNum picks per digit; it rises to -12 and falls back to 0 over
	 * nine steps.
	 */
	static byte wave[] = { 0, -6, -10, -11, -12, -11, -10, -6, 0 };
	/**
	 * Scratch rectangles and paint reused by drawClipImage on every call; their contents are only
	 * meaningful during that call.
	 */
	static Rect src = new Rect();
	static Rect dst = new Rect();
	static Paint p = new Paint();
	/**
	 * Next slot to write in the ring of per-slot arrays; it wraps to 0 at 800 and is not reset
	 * between frames.
	 */
	private static int curIndex = 0;
	/**
	 * Number of commands queued since the last drawAll; drawObj lists their slot numbers in queue
	 * order.
	 */
	static short max_obj = 0;
	static short drawObj[] = new short[GRUOP_MAX];
	/**
	 * Per-slot command fields, all written by setDrawData. Their meaning depends on the command
	 * type: for TYPE_NUM the clipX slot holds the packed image key and imgIndex holds the number
	 * to show, while for shapes and strings imgIndex holds the colour. Values are narrowed to
	 * short, which fits the largest key, 33 × 800 + 799 = 27199.
	 */
	private static short clipX[] = new short[GRUOP_MAX];
	private static short clipY[] = new short[GRUOP_MAX];
	private static short clipW[] = new short[GRUOP_MAX];
	private static short clipH[] = new short[GRUOP_MAX];
	private static short x[] = new short[GRUOP_MAX];
	private static short y[] = new short[GRUOP_MAX];
	private static int frontSize[] = new int[GRUOP_MAX];
	static short drawLevel[] = new short[GRUOP_MAX];
	private static int imgIndex[] = new int[GRUOP_MAX];
	private static byte anchor[] = new byte[GRUOP_MAX];
	private static byte trans[] = new byte[GRUOP_MAX];
	private static String str[] = new String[GRUOP_MAX];
	private static byte type[] = new byte[GRUOP_MAX];
	/**
	 * Holds frame, clip and character arrays referenced by queued commands through their position
	 * here; drawAll clears it, so those positions are only valid until the end of the frame.
	 */
	private static Vector arrayV = new Vector();
	private static int alf[] = new int[GRUOP_MAX];
	private static float scaleW[] = new float[GRUOP_MAX];
	private static float scaleH[] = new float[GRUOP_MAX];
	/**
	 * Per-slot {angle, pivotX, pivotY}; setDrawData stores the caller's array itself, so the
	 * caller must not change it before drawAll replays the command.
	 */
	private static int degrees[][] = new int[GRUOP_MAX][3];
	/**
	 * Per-slot {skewX, skewY, anchor code as a float}, read by skewCanvas.
	 */
	private static float skew[][] = new float[GRUOP_MAX][3];
	/**
	 * Per-slot {pivotX, pivotY}; when present drawClipImage scales the canvas about this point
	 * instead of resizing the destination rectangle.
	 */
	private static int scalePoint[][] = new int[GRUOP_MAX][2];
	/**
	 * Per-slot key into xfermodes; -1 means no transfer mode.
	 */
	private static int xfermodeKey[] = new int[GRUOP_MAX];
	private static RectF dmRectF = new RectF();
	private static Rect dmRect = new Rect();
	/**
	 * Result buffer of getFrameSize, overwritten by each call.
	 */
	private static short frameSize[] = new short[2];// 保存每一帧的宽高信息
	/**
	 * Digit buffer for drawNum, filled least significant digit first; ten places cover any
	 * non-negative int.
	 */
	private static int digits[] = new int[10];// 存放数字的每个位
	/**
	 * Field selectors for getMotionValue, which unpacks the ID, flip, delay and four edge offsets
	 * from one 7-byte motion record.
	 */
	public static final byte MOTION_ID = 0;
	public static final byte MOTION_TRANS = 1;
	public static final byte MOTION_DELAY = 2;
	public static final byte MOTION_OFF_LEFT = 3;
	public static final byte MOTION_OFF_RIGHT = 4;
	public static final byte MOTION_OFF_TOP = 5;
	public static final byte MOTION_OFF_BOTTOM = 6;
	static Random rnd = new Random();
	/**
	 * Depth thresholds of the nine draw buckets; sort puts a command in the highest bucket whose
	 * threshold is not above its depth, so depth 2500 lands in bucket 2 (threshold 2000). A
	 * negative depth matches no bucket and is not drawn.
	 */
	static short layer[] = { 0, 1 * 1000, 2 * 1000, 3 * 1000, 4 * 1000,
			5 * 1000, 6 * 1000, 7 * 1000, 8 * 1000, };
	/**
	 * Slot numbers per bucket for the current frame, up to 700 per bucket; gIndex holds the fill
	 * count of each.
	 */
	static short group[][] = new short[layer.length][700];
	static short[] gIndex = new short[layer.length];
	public static final byte TILE_EMPTY = 0;
	public static final byte TILE_HIT = 1;
	public static final byte TILE_LD_REBOUND = 2;
	public static final byte TILE_NULL = 3;
	public static final byte TILE_RB_PASS_B = 4;
	public static final byte TILE_RB_PASS_T = 5;
	public static final byte TILE_RB_PASS_LR = 6;
	public static final byte TILE_RT_PASS_B = 7;
	public static final byte TILE_RT_PASS_LR = 9;
	public static final byte TILE_RT_PASS_T = 8;
	public static final byte TILE_LB_PASS_B = 10;
	public static final byte TILE_LB_PASS_T = 11;
	public static final byte TILE_PASS_DISPEAR = 12;
	public static final byte TILE_DECK = 13;
	public static final byte TILE_TOP = 14;
	public static final byte TILE_PASS = 15;

	/**
	 * Maps the colour code that follows '#' in getChangeString markup to an opaque ARGB value;
	 * 'A', the default code getChangeString assigns to unmarked text, and 'T' give 0xffffffff, and
	 * any unknown code falls to the default branch.
	 */
	public static int getColor(char key) {
		int color;
		switch (key) {
		case 'C':
			color = 0xffff6f18;
			break;
		case 'B':
			color = 0xffff0000;
			break;
		case 'Y':
			color = 0xfff6e09d;
			break;
		case 'G':
			color = 0xff00ff00;
			break;
		case 'A':
		case 'T':
			color = 0xffffffff;
			break;
		case 'W':
			color = 0xffe6e8fa;
			break;
		default:
			color = 0xff6dfffc;
			break;
		}

		return color;
	}

	/**
	 * Splits a packed key back into group and index: 2412 becomes group 3, index 12.
	 */
	private static Bitmap getImage(int key) {
		return getImage(key / GRUOP_MAX, key % GRUOP_MAX);
	}

	/**
	 * Returns the cached bitmap or tries to load it on demand, asking the pack for an entry named
	 * by the decimal index (index 7 asks for "7"). A missing row is created by that load; an empty
	 * slot in an existing row is loaded the same way. A group or index out of range only prints a
	 * message. The result is null whenever loading did not fill the slot.
	 */
	public static Bitmap getImage(int gp, int index) {
		Bitmap img = null;
		if (gp >= 0 && gp < imgGroup.length) {
			if (imgGroup[gp] == null) {
				System.out.println("Tools.getImage group is null error!!! group = "
						+ dirNames[gp] + ", index = " + index);
				try {
					Tools.loadImages(gp, new String[] { index + "" });
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Tools.getImage error!!! no image: "
						+ dirNames[gp] + ", " + index);
				if (imgGroup[gp] != null && index >= 0 && index < imgGroup[gp].length) {
					img = imgGroup[gp][index];
				}
			} else {
				if (index >= 0 && index < imgGroup[gp].length) {
					if (imgGroup[gp][index] == null) {
						try {
							Tools.loadImages(gp, new String[] { index + "" });
						} catch (IOException e) {
							e.printStackTrace();
						}
						System.out.println("Tools.getImage error!!! no image: "
								+ dirNames[gp] + ", " + index);
						img = imgGroup[gp][index];
					} else {
						img = imgGroup[gp][index];
					}
				} else {
					System.out.println("Tools.getImage index value error!!! group = "
							+ dirNames[gp] + ", index = " + index);
				}
			}
		} else {
			System.out.println("Tools.getImage group value error!!! group = "
					+ gp);
		}
		return img;
	}

	/**
	 * Draws one frame of a multi-part sprite. A frame record starts with four size bytes read by
	 * getFrameSize, then holds 5-byte parts from offset 4: clip index, x offset, y offset,
	 * mirrored x offset, flip. Offsets are unsigned, 0..255. When mirrored, the part takes its x
	 * offset from the fourth byte and toggles its flip by XOR 1. Each part's clip rectangle comes
	 * from imgData through changeClipData and is drawn top-left anchored at the frame origin plus
	 * its offset.
	 */
	private static void drawFrame(Canvas g, int key, byte[][] frame,
			byte imgData[][], int x, int y, int frameIndex, boolean isMirror,
			int overallAlf, int[] degrees, float scaleX, float scaleY,
			int[] scalePoint) {
		byte[] data = frame[frameIndex];
		for (int b = 4; b < data.length; b += 5) {
			int offX = bToi(data[1 + b + (isMirror ? 2 : 0)]);
			int offY = bToi(data[2 + b]);
			int[] cilp = changeClipData(imgData[data[0 + b]]);
			int clipX = cilp[0];
			int clipY = cilp[1];
			int clipW = cilp[2];
			int clipH = cilp[3];
			Tools.drawClipImage(g, key, x + offX, y + offY, clipX, clipY,
					clipW, clipH, LEFT_TOP, isMirror ? data[4 + b] ^ 1
							: data[4 + b], overallAlf, scaleX, scaleY, degrees,
					null, scalePoint, -1);
		}
	}

	/**
	 * Decodes every entry of a group's pack that is not cached yet. Data.offsetArray holds
	 * cumulative end offsets, so entry i spans from offsetArray[i-1] (0 for the first) to
	 * offsetArray[i]: offsets {120, 300} make entry 1 a 180-byte slice starting at 120. Entries
	 * are read in order from wherever Data.openPack leaves the stream, and cached entries are
	 * skipped byte for byte to keep that position aligned. Errors are printed and swallowed, and
	 * the stream is closed in every case.
	 */
	public static void loadImages(int gp) throws IOException {
		// Data keeps the parsed pack in static fields, so holding the Data class lock keeps
		// another load from replacing Data.files and Data.offsetArray mid-read.
		synchronized (Data.class) {
			DataInputStream dis = Tools.openFile("images/" + dirNames[gp] + ".pak");
			try {
				Data.openPack(dis);
				if (imgGroup[gp] == null) {
					// The row is sized from the pack's own listing; entry names are parsed as
					// integers and used as slot numbers.
					int max = Data.getPackLen(Data.files);
					imgGroup[gp] = new Bitmap[max];
				}
				for (int i = 0; i < Data.files.length; i++) {
					int imgIndex = Integer.parseInt(Data.files[i]);
					int start;
					if (i == 0) {
						start = 0;
					} else {
						start = Data.offsetArray[i - 1];
					}
					int len = Data.offsetArray[i] - start;
					if (imgGroup[gp][imgIndex] != null) {
						dis.skipBytes(len);
					} else {
						byte[] imgData = new byte[len];
						dis.readFully(imgData);
						Bitmap img = BitmapFactory.decodeByteArray(imgData, 0,
								imgData.length);
						imgGroup[gp][imgIndex] = img;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dis.close();
			}
		}
	}

	/**
	 * Decodes only the named entries of a group's pack, moving forward through the stream.
	 * Data.strOrder gives the positions of the requested names, and the forward-only reads rely on
	 * them coming in ascending order. skip tracks the stream offset already consumed: with offsets
	 * {120, 300, 450} and entries 0 and 2 requested, it reads 120 bytes, sets skip to 120, skips
	 * 180 and reads the 150 bytes of entry 2. Returns false if nothing matched, otherwise true
	 * even when decoding failed.
	 */
	public static boolean loadImages(int gp, String[] sname) throws IOException {
		synchronized (Data.class) {
			DataInputStream dis = Tools.openFile("images/" + dirNames[gp] + ".pak");
			if (dis == null) {
				return false;
			}
			try {
				Data.openPack(dis);
				if (imgGroup[gp] == null) {
					int max = Data.getPackLen(Data.files);
					imgGroup[gp] = new Bitmap[max];
				}
				int[] oIndex = Data.strOrder(Data.files, sname);
				if (oIndex.length == 0) {
					return false;
				}
				int skip = 0;
				for (int i = 0; i < oIndex.length; i++) {
					int index = oIndex[i];
					int imgIndex = Integer.parseInt(Data.files[index]);
					// A cached entry is passed over without reading and without moving skip; the
					// next skipBytes covers the gap instead.
					if (imgGroup[gp][imgIndex] == null) {
						int start;
						if (index == 0) {
							start = 0;
						} else {
							start = Data.offsetArray[index - 1];
						}
						int len = Data.offsetArray[index] - start;
						byte[] imgData = new byte[len];
						dis.skipBytes(start - skip);
						dis.readFully(imgData);
						Bitmap img = BitmapFactory.decodeByteArray(imgData, 0,
								imgData.length);
						imgGroup[gp][imgIndex] = img;
						skip = Data.offsetArray[index];
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dis.close();
			}

			return true;
		}
	}

	/**
	 * Looks up a drawable resource ID by its field name in R.drawable through reflection and
	 * decodes it; getInt ignores its argument for a static field. Any reflection failure is
	 * printed and yields null.
	 */
	public static Bitmap createImage(String name) {
		try {
			Field f = R.drawable.class.getDeclaredField(name);
			int id = f.getInt(name);
			return BitmapFactory.decodeResource(GCanvas.res, id);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Recycles one cached bitmap and empties its slot so a later getImage reloads it. A group or
	 * index past the end, or a group that was never loaded, only logs.
	 */
	public static void removeImage(int gp, int index) {
		if (gp < imgGroup.length && imgGroup[gp] != null && index < imgGroup[gp].length) {
			if (imgGroup[gp][index] != null) {
				imgGroup[gp][index].recycle();
				imgGroup[gp][index] = null;
				System.gc();
			}
		} else {
			Log.v("removeImage", "removeImage error!");
		}

	}

	/**
	 * Recycles every bitmap of a group and drops the row. It shares the Tools class lock with
	 * drawAll, so a group cannot be freed halfway through a frame replay.
	 */
	public static synchronized void removeImageGroup(int gp) {
		if (imgGroup[gp] != null) {
			int len = imgGroup[gp].length;
			for (int i = 0; i < len; i++) {
				if (imgGroup[gp][i] != null) {
					imgGroup[gp][i].recycle();
				}
			}
			imgGroup[gp] = null;
			System.gc();
		}
	}

	/**
	 * Drops every row without recycling; the bitmaps are left to the garbage collector.
	 */
	public static void removeAllImage() {
		for (int i = 0; i < imgGroup.length; i++) {
			imgGroup[i] = null;
		}
		System.gc();
	}

	/**
	 * Prints the names of the loaded groups; the tile groups past dirNames are left out.
	 */
	public static void printImageGroup() {
		String s = "imgGroup =";
		for (int i = 0; i < imgGroup.length; i++) {
			if (imgGroup[i] != null && i < dirNames.length) {
				s += "|" + dirNames[i];
			}
		}
		System.out.println(s);
	}

	/**
	 * Queues a save plus clip rectangle. drawMe reads the third and fourth values as width and
	 * height, not as right and bottom. A restoreClip whose depth sorts after the clipped content
	 * must follow, or the canvas save is never undone.
	 */
	public static void addClip(int lx, int ty, int rx, int by, int lev) {
		setDrawData(TYPE_CLIP, lx, ty, 0, 0, rx, by, lev, 0, LEFT_TOP, 0, null,
				0, 0, 0f, 0f, null);
	}

	public static void restoreClip(int lev) {
		setDrawData(TYPE_RESTORE_CLIP, 0, 0, 0, 0, 0, 0, lev, 0, (byte) 0, 0,
				null, 0, 0, 0f, 0f, null);
	}

	/**
	 * The colour rides in the imgIndex slot and front is the text size handed to drawColorString.
	 */
	public static void addString(String name, int x, int y, byte align,
			int color, int depth, int front) {
		setDrawData(TYPE_STRING, x, y, 0, 0, 0, 0, depth, color, align, 0,
				name, front, 0, 0f, 0f, null);

	}

	public static void addString(String name, int x, int y, int overallAlf,
			float scaleX, float scaleY, byte align, int color, int depth,
			int front, int[] degrees, float[] skew) {
		setDrawData(TYPE_STRING, x, y, 0, 0, 0, 0, depth, color, align, 0,
				name, front, overallAlf, scaleX, scaleY, degrees, skew, null,
				-1);
	}

	/**
	 * Queues coloured characters from a getChangeString pair, drawing all of chars[0]. drawMe
	 * reads the value passed as color as the horizontal step between characters and component as
	 * the row step. box is the number of characters per row, or -1 to break rows at backslashes;
	 * it is stored as a byte, so it must fit -128..127.
	 */
	public static void addChars(char[][] chars, int x, int y, int color,
			int component, int box, int front, byte align, int depth) {
		int cIndex = addCharArray(chars);
		setDrawData(TYPE_CHARS, x, y, 0, chars[0].length, color, component,
				depth, cIndex, align, box, null, front, 0, 0f, 0f, null);
	}

	/**
	 * Same as the previous overload but draws only characters start to end - 1 at a fixed text
	 * size of 18.
	 */
	public static void addChars(char[][] chars, int x, int y, int color,
			int component, int start, int end, int box, byte align, int depth) {
		int cIndex = addCharArray(chars);
		setDrawData(TYPE_CHARS, x, y, start, end, color, component, depth,
				cIndex, align, box, null, 18, 0, 0f, 0f, null);
	}

	/**
	 * drawMe hands start to Canvas.drawArc as the start angle and end as the sweep, both in
	 * degrees, and draws the wedge to the centre. Any anchor other than LEFT_TOP shifts the box up
	 * by h.
	 */
	public static void addARC(int x, int y, int w, int h, int start, int end,
			boolean isFill, byte align, int rgb, int depth) {
		if (isDraw(x, y, w, h, align)) {
			setDrawData(TYPE_ARC, x, y, start, end, w, h, depth, rgb, align,
					getIsFill(isFill), null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * roundx and roundy are the corner radii, carried in the clip X and Y slots.
	 */
	public static void addRoundRect(int x, int y, int w, int h, int roundx,
			int roundy, boolean isFill, byte align, int rgb, int depth) {
		if (isDraw(x, y, w, h, align)) {
			setDrawData(TYPE_ROUND_RECT, x, y, roundx, roundy, w, h, depth, rgb,
					align, getIsFill(isFill), null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * Queues a number drawn from a digit strip: the image is cut into length equal columns and
	 * digit d uses column d. space is extra gap between digits, and the number itself rides in the
	 * imgIndex slot.
	 */
	public static void addNum(int num, int imgDir, int imgIndex, int x,
			int y, int length, int space, byte align, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		setDrawData(TYPE_NUM, x, y, index, 0, space, length, depth, num,
				align, 0, null, 0, 0, 0f, 0f, null);
	}

	public static void addNum(int num, int imgDir, int imgIndex, int x,
			int y, int length, int space, int alf, byte align, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		setDrawData(TYPE_NUM, x, y, index, 0, space, length, depth, num,
				align, 0, null, 0, alf, 0f, 0f, null);
	}

	/** 按波浪偏移逐位绘制数字 */
	public static void drawWaveNum(int number, int imgDir, int imgIndex,
			int x, int y, int clipW, int clipH, int space, int waveInterval,
			int drawlever, int index) {
		int seat = Math.max(1, Tools.getDigitCounter(number)) - 1;
		int totalSeat = seat;
		int step = 0;
		while (seat >= 0) {
			byte addy = wave[Math.min(
					Math.max(index - (totalSeat - seat) * waveInterval, 0),
					wave.length - 1)];
			addImage(imgDir, imgIndex, x + step, y + addy,
					number / square(10, seat) * clipW, 0, clipW, clipH,
					LEFT_BOTTOM, TRANS_NONE, drawlever);
			number %= square(10, seat);
			seat--;
			step += clipW + space;
		}
		index++;
	}

	public static void addNum(int num, int imgDir, int imgIndex, int x,
			int y, int length, int space, float scaleX, float scaleY,
			byte align, int depth, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		setDrawData(TYPE_NUM, x, y, index, 0, space, length, depth, num,
				align, 0, null, 0, 0, scaleX, scaleY, degrees);
	}

	public static void addNum(int num, int imgDir, int imgIndex, int x,
			int y, int length, int space, int overallAlf, float scaleX,
			float scaleY, byte align, int depth, int[] degrees, float[] skew) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		setDrawData(TYPE_NUM, x, y, index, 0, space, length, depth, num,
				align, 0, null, 0, overallAlf, scaleX, scaleY, degrees, skew,
				null, -1);
	}

	public static void addNum(int num, int imgDir, int imgIndex, int x,
			int y, int length, int space, int overallAlf, float scaleX,
			float scaleY, byte align, int depth, int[] degrees, float[] skew,
			int[] scalePoint) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		setDrawData(TYPE_NUM, x, y, index, 0, space, length, depth, num,
				align, 0, null, 0, overallAlf, scaleX, scaleY, degrees, skew,
				scalePoint, -1);
	}

	public static void addPane(int imgDir, int imgIndex, int x, int y, int w,
			int h, boolean isFill, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		setDrawData(TYPE_PANE, x, y, 0, 0, w, h, depth, index, LEFT_TOP,
				getIsFill(isFill), null, 0, 0, 0f, 0f, null);
	}

	/**
	 * Frame and clip tables are parked in arrayV and referenced by position, so they must stay
	 * unchanged until drawAll. This path does no camera culling, and scale is used for both axes.
	 * The imgGroup parameter hides the static cache field inside this method.
	 */
	public static void addFrame(int imgGroup, int imgIndex,
			byte[][] frameData, byte imgData[][], int x, int y, int frameindex,
			boolean isMirror, byte align, int depth, int overallAlf,
			float scale, int[] degrees, int[] scalePoint) {
		int index = imgGroup * GRUOP_MAX + imgIndex;
		int frame = addImgArray(frameData);
		int clip = addImgArray(imgData);
		setDrawData(TYPE_FRAME, x, y, frame, clip, frameindex, 0, depth, index,
				align, isMirror ? TRANS_HORIZONTAL : TRANS_NONE, null, 0, overallAlf, scale, scale,
				degrees, null, scalePoint, -1);
	}

	/**
	 * ISFILL asks for a filled shape; -1 asks for an outline.
	 */
	private static byte getIsFill(boolean isFill) {
		return isFill ? ISFILL : (byte) -1;
	}

	public static void addLine(int x1, int y1, int x2, int y2, byte align,
			int rgb, int depth) {
		if (isDraw(x1, y1, x2, y2, align)) {
			setDrawData(TYPE_LINE, x1, y1, 0, 0, x2, y2, depth, rgb, align, 0,
					null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * drawMe treats LEFT_BOTTOM as y being the bottom edge and every other anchor as top-left.
	 */
	public static void addRect(int x, int y, int w, int h, boolean isFill,
			byte align, int rgb, int depth) {
		if (isDraw(x, y, w, h, align)) {
			setDrawData(TYPE_RECT, x, y, 0, 0, w, h, depth, rgb, align,
					getIsFill(isFill), null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * Filled rectangle in rgb, whose alpha byte sets its translucency, always top-left anchored.
	 */
	public static void addMask(int x, int y, int w, int h, int rgb, int depth) {
		if (isDraw(x, y, w, h, LEFT_TOP)) {
			setDrawData(TYPE_MASK, x, y, 0, 0, w, h, depth, rgb, LEFT_TOP,
					getIsFill(true), null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * drawMe rotates and skews the mask when degrees or skew is given, and clears the slot's skew
	 * after drawing.
	 */
	public static void addMask(int x, int y, int w, int h, int rgb, int depth,
			int[] degrees, float[] skew) {
		if (isDraw(x, y, w, h, LEFT_TOP)) {
			setDrawData(TYPE_MASK, x, y, 0, 0, w, h, depth, rgb, LEFT_TOP,
					getIsFill(true), null, 0, 0, 0f, 0f, degrees, skew, null,
					-1);
		}
	}

	/**
	 * Stored as the top-left of the bounding square; drawMe adds the radius back, so x = 100 and
	 * radius 20 store 80 and draw the centre at 80 + 20 = 100.
	 */
	public static void addMaskCircle(int x, int y, int radius, int rgb,
			int depth) {
		setDrawData(TYPE_MASK_CIRCLE, x - radius, y - radius, 0, 0, radius,
				radius, depth, rgb, LEFT_TOP, getIsFill(true), null, 0, 0, 0f,
				0f, null);
	}

	/**
	 * color1 is split into two 16-bit halves to fit the short clip slots, and drawMe rebuilds it
	 * with (high << 16) | (low & 0xffff). For 0xff102030 the high half 0xff10 is stored as -240,
	 * which sign-extends and shifts back to 0xff100000, then ORs with 0x2030. drawMe draws three
	 * color1 copies offset by 2 pixels with color2 on top, at text size 18.
	 */
	public static void addColorString(String name, int x, int y, byte align,
			int color1, int color2, int depth, int front) {
		short conlor1High = (short) ((color1 >> 16) & 0xffff);
		short color1Low = (short) (color1 & 0xffff);

		setDrawData(TYPE_COL_STRING, x, y, conlor1High, color1Low, 0, 0, depth,
				color2, align, 0, name, front, 0, 0f, 0f, null);
	}

	/**
	 * Fetching the bitmap now loads it if needed and supplies its full size, used both for culling
	 * and as the source rectangle.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, 0, 0, cw, ch, depth, index, align,
						trans, null, 0, 0, 0f, 0f, null);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			byte align, byte trans, int depth, int overallAlf, float scaleX,
			float scaleY, int[] degrees, float[] skew, int[] scalePoint) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, 0, 0, cw, ch, depth, index, align,
						trans, null, 0, overallAlf, scaleX, scaleY, degrees,
						skew, scalePoint, -1);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			byte align, byte trans, int depth, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, 0, 0, cw, ch, depth, index, align,
						trans, null, 0, 0, 0f, 0f, degrees);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int overallAlf, byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, 0, 0, cw, ch, depth, index, align,
						trans, null, 0, overallAlf, 0f, 0f, null);
			}
		}
	}

	/**
	 * TYPE_DEGREESIMG and TYPE_IMG take the same drawClipImage path in drawMe; a scale of 0 on
	 * either axis leaves the size unchanged.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int overallAlf, float scaleX, float scaleY, byte align,
			 byte trans, int depth, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, 0, 0, cw, ch, depth, index,
						align, trans, null, 0, overallAlf, scaleX, scaleY,
						degrees);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int overallAlf, float scaleX, float scaleY, byte align,
			 byte trans, int depth, int[] degrees, float[] skew) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, 0, 0, cw, ch, depth, index,
						align, trans, null, 0, overallAlf, scaleX, scaleY,
						degrees, skew, null, -1);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int overallAlf, float scaleX, float scaleY, byte align,
			 byte trans, int depth, int[] degrees, float[] skew,
			int[] scalePoint) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, 0, 0, cw, ch, depth, index,
						align, trans, null, 0, overallAlf, scaleX, scaleY,
						degrees, skew, scalePoint, -1);
			}
		}
	}

	/**
	 * xfermode is a key into xfermodes; initXfremodes must have run so that key 0 maps to SCREEN,
	 * otherwise the lookup yields null and the paint gets no transfer mode.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			byte align, byte trans, int depth, int overallAlf, float scaleX,
			float scaleY, int[] degrees, float[] skew, int[] scalePoint,
			int xfermode) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, 0, 0, cw, ch, depth, index,
						align, trans, null, 0, overallAlf, scaleX, scaleY,
						degrees, skew, scalePoint, xfermode);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			float scaleX, float scaleY, byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);
		if (image != null) {
			int cw = image.getWidth();
			int ch = image.getHeight();
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, 0, 0, cw, ch, depth, index, align,
						trans, null, 0, 0, scaleX, scaleY, null);
			}
		}
	}

	/**
	 * With an explicit clip no bitmap is fetched at queue time; culling uses the clip size, and
	 * loading waits until drawMe.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int clipX, int clipY, int clipW, int clipH, byte align,
			 byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cw = clipW;
		int ch = clipH;
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_IMG, x, y, clipX, clipY, cw, ch, depth, index,
					align, trans, null, 0, 0, 0f, 0f, null);
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int clipX, int clipY, int clipW, int clipH, int overallAlf,
			byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cw = clipW;
		int ch = clipH;
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_IMG, x, y, clipX, clipY, cw, ch, depth, index,
					align, trans, null, 0, overallAlf, 0f, 0f, null);
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int clipX, int clipY, int clipW, int clipH, float scaleX,
			float scaleY, byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cw = clipW;
		int ch = clipH;
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_IMG, x, y, clipX, clipY, cw, ch, depth, index,
					align, trans, null, 0, 0, scaleX, scaleY, null);
		}
	}

	public static void addDegreesImage(int imgDir, int imgIndex, int x, int y,
			int clipX, int clipY, int clipW, int clipH, byte align,
			byte trans, int depth, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cw = clipW;
		int ch = clipH;
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_DEGREESIMG, x, y, clipX, clipY, cw, ch, depth,
					index, align, trans, null, 0, 0, 0f, 0f, degrees);
		}
	}

	/**
	 * The byte clip goes through changeClipData: four bytes are four unsigned values, eight bytes
	 * are four big-endian 16-bit values.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			byte clip[], byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int clipData[] = changeClipData(clip);
		int cx = clipData[0];
		int cy = clipData[1];
		int cw = clipData[2];
		int ch = clipData[3];
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_IMG, x, y, cx, cy, cw, ch, depth, index, align,
					trans, null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * A null clip falls back to drawing the whole image.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int overallAlf, float scaleX, float scaleY, byte clip[],
			byte align, byte trans, int depth, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		if (clip == null) {
			addImage(imgDir, imgIndex, x, y, overallAlf, scaleX, scaleY,
					align, trans, depth, degrees);
		} else {
			int clipData[] = changeClipData(clip);
			int cx = clipData[0];
			int cy = clipData[1];
			int cw = clipData[2];
			int ch = clipData[3];
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, cx, cy, cw, ch, depth,
						index, align, trans, null, 0, overallAlf, scaleX,
						scaleY, degrees);
			}
		}
	}

	/**
	 * Unlike the overload above, the clip bytes are used directly as signed values, so this path
	 * covers coordinates 0..127 only; a negative clip X or Y makes drawClipImage draw nothing.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int overallAlf, float scaleX, float scaleY, byte clip[],
			 byte align, byte trans, int depth, int[] degrees,
			float[] skew, int[] scalePoint) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		if (clip == null) {
			addImage(imgDir, imgIndex, x, y, overallAlf, scaleX, scaleY,
					align, trans, depth, degrees);
		} else {
			int cx = clip[0];
			int cy = clip[1];
			int cw = clip[2];
			int ch = clip[3];
			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, cx, cy, cw, ch, depth,
						index, align, trans, null, 0, overallAlf, scaleX,
						scaleY, degrees, skew, scalePoint, -1);
			}
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int[] clipT, byte align, byte trans, int depth, float scaleX,
			float scaleY, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cx = clipT[0];
		int cy = clipT[1];
		int cw = clipT[2];
		int ch = clipT[3];
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_DEGREESIMG, x, y, cx, cy, cw, ch, depth, index,
					align, trans, null, 0, 0, scaleX, scaleY, degrees);
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int[] clipT, byte align, byte trans, int depth, int overallAlf,
			float scaleX, float scaleY, int[] degrees, float[] skew,
			int[] scalePoint, int xfermode) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cx = clipT[0];
		int cy = clipT[1];
		int cw = clipT[2];
		int ch = clipT[3];
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_DEGREESIMG, x, y, cx, cy, cw, ch, depth, index,
					align, trans, null, 0, overallAlf, scaleX, scaleY, degrees,
					skew, scalePoint, xfermode);
		}
	}

	/**
	 * The clip array is read as {x, y, width, height}.
	 */
	public static void addImage(int imgDir, int imgIndex, int x, int y,
			short clip[], byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cx = clip[0];
		int cy = clip[1];
		int cw = clip[2];
		int ch = clip[3];
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_IMG, x, y, cx, cy, cw, ch, depth, index, align,
					trans, null, 0, 0, 0f, 0f, null);
		}
	}

	public static void addImage(int imgDir, int imgIndex, int x, int y,
			int clip[], byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		int cx = clip[0];
		int cy = clip[1];
		int cw = clip[2];
		int ch = clip[3];
		if (isDraw(x, y, cw, ch, align)) {
			setDrawData(TYPE_IMG, x, y, cx, cy, cw, ch, depth, index, align,
					trans, null, 0, 0, 0f, 0f, null);
		}
	}

	/**
	 * Cuts the image into a grid of w columns by h rows and queues cell (xx, yy). For a 200 × 100
	 * image with w = 4 and h = 2 each cell is 50 × 50, so cell (3, 1) starts at (150, 50).
	 * Remainder pixels are dropped by integer division, and w or h of zero throws
	 * ArithmeticException.
	 */
	public static void addGridImage(int imgDir, int imgIndex, int x, int y,
			int w, int h, int xx, int yy, byte align, byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);

		if (image != null) {
			int tempW = image.getWidth();
			int tempH = image.getHeight();
			int cw = tempW / w;
			int ch = tempH / h;
			int cx = cw * xx;
			int cy = ch * yy;

			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, cx, cy, cw, ch, depth, index, align,
						trans, null, 0, 0, 0f, 0f, null);
			}
		}
	}

	public static void addGridImage(int imgDir, int imgIndex, int x, int y,
			int w, int h, int xx, int yy, int overallAlf, byte align,
			byte trans, int depth) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);

		if (image != null) {
			int tempW = image.getWidth();
			int tempH = image.getHeight();
			int cw = tempW / w;
			int ch = tempH / h;
			int cx = cw * xx;
			int cy = ch * yy;

			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_IMG, x, y, cx, cy, cw, ch, depth, index, align,
						trans, null, 0, overallAlf, 0f, 0f, null);
			}
		}
	}

	public static void addGridImage(int imgDir, int imgIndex, int x, int y,
			int w, int h, int xx, int yy, float scaleX, float scaleY,
			byte align, byte trans, int depth, int[] degrees) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);

		if (image != null) {
			int tempW = image.getWidth();
			int tempH = image.getHeight();
			int cw = tempW / w;
			int ch = tempH / h;
			int cx = cw * xx;
			int cy = ch * yy;

			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, cx, cy, cw, ch, depth,
						index, align, trans, null, 0, 0, scaleX, scaleY,
						degrees);
			}
		}
	}

	public static void addGridImage(int imgDir, int imgIndex, int x, int y,
			int w, int h, int xx, int yy, int overallAlf, float scaleX,
			float scaleY, byte align, byte trans, int depth, int[] degrees,
			float[] skew, int[] scalePoint) {
		int index = imgDir * GRUOP_MAX + imgIndex;
		Bitmap image = getImage(index);

		if (image != null) {
			int tempW = image.getWidth();
			int tempH = image.getHeight();
			int cw = tempW / w;
			int ch = tempH / h;
			int cx = cw * xx;
			int cy = ch * yy;

			if (isDraw(x, y, cw, ch, align)) {
				setDrawData(TYPE_DEGREESIMG, x, y, cx, cy, cw, ch, depth,
						index, align, trans, null, 0, overallAlf, scaleX,
						scaleY, degrees, skew, scalePoint, -1);
			}
		}
	}

	/**
	 * Draws one clipped region of a cached bitmap. The clip is trimmed to the bitmap edge, and a
	 * non-zero scale without a pivot enlarges the destination instead of transforming the canvas.
	 * getAnchorXY turns the anchor point into a top-left corner. overallAlf is an ARGB-style value
	 * whose top byte becomes the paint alpha, with 0 meaning untouched. Any transform saves the
	 * canvas and applies, in order, pivot scale, rotation, skew and flip before drawing, then
	 * restores it.
	 */
	public static void drawClipImage(Canvas g, int index, int x, int y,
			int clipX, int clipY, int clipW, int clipH, byte anchor,
			int trans, int overallAlf, float scaleX, float scaleY,
			int[] degrees, float[] skew, int scalePoint[], int xfermode) {

		p.reset();
		if (xfermode >= 0) {
			// The paint was just reset, so a transfer mode never carries over from the previous
			// draw.
			p.setXfermode(xfermodes.get(xfermode));
		}
		Bitmap img = getImage(index);
		// Zero or negative clip sizes and negative clip origins draw nothing.
		if (img != null && clipW > 0 && clipH > 0 && clipX >= 0 && clipY >= 0) {
			if (clipX + clipW > img.getWidth()) {
				clipW = img.getWidth() - clipX;
			}
			if (clipY + clipH > img.getHeight()) {
				clipH = img.getHeight() - clipY;
			}
			src.set(clipX, clipY, clipX + clipW, clipY + clipH);

			int w, h;

			if (scaleX != 0f && scaleY != 0f && scalePoint == null) {
				w = (int) (img.getWidth() * scaleX);
				h = (int) (img.getHeight() * scaleY);

				clipW = (int) (clipW * scaleX);
				clipH = (int) (clipH * scaleY);
			} else {
				w = img.getWidth();
				h = img.getHeight();
			}
			int XY[] = getAnchorXY(anchor, x, y, clipW, clipH, w, h);
			int drawX = XY[0];
			int drawY = XY[1];

			dst.set(drawX, drawY, drawX + clipW, drawY + clipH);
			if (overallAlf != 0) {
				p.setAlpha(getAlphaValue(overallAlf));
			}
			if (trans == TRANS_NONE && degrees == null && skew == null
					&& scalePoint == null) {
				g.drawBitmap(img, src, dst, p);
			} else {
				g.save();
				// Rotation and scale pivots are used as given, in canvas coordinates; unlike x and
				// y they are not shifted by the camera offset in drawMe.
				if (scaleX > 0 && scaleY > 0 && scalePoint != null) {
					g.scale(scaleX, scaleY, scalePoint[0], scalePoint[1]);
				}
				if (degrees != null) {
					g.rotate(degrees[0], degrees[1], degrees[2]);
				}

				if (skew != null) {
					skewCanvas(g, skew, drawX, drawY, clipW, clipH);
				}

				// Each flip mirrors about the top-left corner of the destination, then translates
				// by the clip size so the mirrored image lands back in its own box. For a
				// horizontal flip, destination x maps to 2·drawX − (x − clipW), turning drawX +
				// clipW into drawX.
				switch (trans) {
				case TRANS_HORIZONTAL:
					g.scale(-1, 1, drawX, drawY);
					g.translate(-clipW, 0);
					break;
				case TRANS_VERTICAL:
					g.scale(1, -1, drawX, drawY);
					g.translate(0, -clipH);
					break;
				case TRANS_CENTER:
					g.scale(-1, -1, drawX, drawY);
					g.translate(-clipW, -clipH);
				}

				g.drawBitmap(img, src, dst, p);

				g.restore();
			}
		}
	}

	/**
	 * Skews the canvas while keeping a chosen corner fixed. Translating by −skewX·y and −skewY·x
	 * cancels the shift of point (x, y) whenever only one skew factor is non-zero. The anchor in
	 * skew[2] then moves the fixed point: with only skewX set, LEFT_TOP keeps the bottom-left
	 * corner (x, y + clipH) in place, since its x becomes x − sx·clipH − sx·y + sx·(y + clipH) =
	 * x. Anchors not listed leave the top-left fixed.
	 */
	private static void skewCanvas(Canvas g, float[] skew, int x, int y,
			int clipW, int clipH) {
		g.skew(skew[0], skew[1]);
		g.translate(skew[0] * -y, skew[1] * -x);
		byte anchor = (byte) skew[2];
		switch (anchor) {
		case LEFT_TOP:
			g.translate((skew[0] * -clipH), 0);
			break;
		case LEFT_VCENTER:
			g.translate(0, skew[1] * -clipW / 2);
			break;
		case LEFT_BOTTOM:
			g.translate(skew[0] > 0 ? skew[0] * -clipH : 0, skew[1] > 0 ? skew[1]
					* -clipW
					: 0);
			break;
		case HCENTER_TOP:
			g.translate(skew[0] * -clipH / 2, skew[1] < 0 ? skew[1] * -clipW
					: 0);
			break;
		case HCENTER_VCENTER:
			g.translate(skew[0] * -clipH / 2, skew[1] * -clipW / 2);
			break;
		case HCENTER_BOTTOM:
			g.translate(skew[0] * -clipH / 2, skew[1] > 0 ? skew[1] * -clipW
					: 0);
			break;
		}

	}

	/**
	 * 根据锚点及宽高获取To值是的起始XY
	 * */
	public static int[] getAnchorXY(int anchor, int x, int y, int clipW,
			int clipH, int w, int h) {
		switch (anchor) {
		case LEFT_TOP:
			break;
		case LEFT_VCENTER:
			y -= clipH != 0 ? clipH / 2 : h / 2;
			break;
		case LEFT_BOTTOM:
			y -= clipH != 0 ? clipH : h;
			break;
		case HCENTER_TOP:
			x -= clipW != 0 ? clipW / 2 : w / 2;
			break;
		case HCENTER_VCENTER:
			if (clipW != 0 && clipH != 0) {
				x -= clipW / 2;
				y -= clipH / 2;
			} else if (clipW == 0 && clipH != 0) {
				x -= w / 2;
				y -= clipH / 2;
			} else if (clipW != 0 && clipH == 0) {
				x -= clipW / 2;
				y -= h / 2;
			} else if (clipW == 0 && clipH == 0) {
				x -= w / 2;
				y -= h / 2;
			}
			break;
		case HCENTER_BOTTOM:
			if (clipW != 0 && clipH != 0) {
				x -= clipW / 2;
				y -= clipH;
			} else if (clipW == 0 && clipH != 0) {
				x -= w / 2;
				y -= clipH;
			} else if (clipW != 0 && clipH == 0) {
				x -= clipW / 2;
				y -= h;
			} else if (clipW == 0 && clipH == 0) {
				x -= w / 2;
				y -= h;
			}
			break;
		case RIGHT_TOP:
			x -= clipW != 0 ? clipW : w;
			break;
		case RIGHT_VCENTER:
			if (clipW != 0 && clipH != 0) {
				x -= clipW;
				y -= clipH / 2;
			} else if (clipW == 0 && clipH != 0) {
				x -= w;
				y -= clipH / 2;
			} else if (clipW != 0 && clipH == 0) {
				x -= clipW;
				y -= h / 2;
			} else if (clipW == 0 && clipH == 0) {
				x -= w;
				y -= h / 2;
			}
			break;
		case RIGHT_BOTTOM:
			if (clipW != 0 && clipH != 0) {
				x -= clipW;
				y -= clipH;
			} else if (clipW == 0 && clipH != 0) {
				x -= w;
				y -= clipH;
			} else if (clipW != 0 && clipH == 0) {
				x -= clipW;
				y -= h;
			} else if (clipW == 0 && clipH == 0) {
				x -= w;
				y -= h;
			}
			break;
		case BOTTOM:
			y -= clipH != 0 ? clipH : h;
			break;
		}

		return new int[] { x, y };
	}

	private static Rect scaleRect(int clipX, int clipY, int clipW, int clipH,
			float scaleX, float scaleY, int anchor) {
		Rect src = new Rect();
		Rect dst = new Rect();
		src.set(clipX, clipY, clipX + clipW, clipY + clipH);
		if (scaleX > 0 && scaleY > 0) {
			clipW = (int) (clipW * scaleX);
			clipH = (int) (clipH * scaleY);
		}
		int[] xy = getAnchorXY(anchor, clipX, clipY, clipW, clipH, clipW, clipH);
		int drawX = xy[0];
		int drawY = xy[1];
		dst.set(drawY, clipY, drawY + clipW, clipY + clipH);
		return dst;
	}

	/**
	 * Canvas.drawText takes y as the text baseline, so the anchor shifts y by half of
	 * GCanvas.strHeight and sets the horizontal alignment. The passed paint keeps the colour, size
	 * and alignment afterwards. Anchors without a case keep whatever alignment the paint already
	 * had.
	 */
	public static void drawColorString(Canvas g, String str, int x, int y,
			byte anchor, int color, Paint p, int front) {

		if (str == null) {
			System.out
					.println("Tools" + "[drawColorString]" + ": str is null!!!");
		} else {
			p.setColor(color);
			p.setTextSize(front);
			switch (anchor) {
			case LEFT_TOP:
			case LEFT:
				y += GCanvas.strHeight / 2;
				p.setTextAlign(Paint.Align.LEFT);
				break;
			case HCENTER_TOP:
				y += GCanvas.strHeight / 2;
				p.setTextAlign(Paint.Align.CENTER);
				break;
			case HCENTER_VCENTER:
			case CENTER:
				p.setTextAlign(Paint.Align.CENTER);
				break;
			case HCENTER_BOTTOM:
				y -= GCanvas.strHeight / 2;
				p.setTextAlign(Paint.Align.CENTER);
				break;
			case LEFT_BOTTOM:
			case BOTTOM:
				y -= GCanvas.strHeight / 2;
				p.setTextAlign(Paint.Align.LEFT);
				break;
			case RIGHT_BOTTOM:
			case RIGHT:
				y -= GCanvas.strHeight / 2;
				p.setTextAlign(Paint.Align.RIGHT);
				break;
			case TOP:
				p.setTextAlign(Paint.Align.LEFT);
				break;	
			}
			g.drawText(str, x, y, p);
		}
	}

	/**
	 * 用于判断某一元素是否在屏内
	 * */
	public static final boolean isDraw(int x, int y, int w, int h, byte anchor) {
		boolean isdraw = true;
		switch (anchor) {
		case LEFT_TOP:
			isdraw = (x >= Map.setOffX - w && x <= Map.setOffX + GCanvas.SCREEN_WIDTH
					&& y >= Map.setOffY - h && y <= Map.setOffY + GCanvas.SCREEN_HEIGHT);
			break;
		case LEFT_BOTTOM:
			isdraw = (x >= Map.setOffX - w && x <= Map.setOffX + GCanvas.SCREEN_WIDTH
					&& y >= Map.setOffY && y <= Map.setOffY + GCanvas.SCREEN_HEIGHT + h);
			break;
		default:
			break;
		}
		return isdraw;
	}

	/**
	 * Appends the slot just written to this frame's list and advances the ring; no more than 800
	 * commands may be queued between two drawAll calls, the size of drawObj.
	 */
	private static void setIndex() {
		drawObj[max_obj++] = (short) curIndex;
		curIndex++;
		if (curIndex == GRUOP_MAX) {
			curIndex = 0;
		}
	}

	/**
	 * Returns the array's position in arrayV, which the command stores in a short slot and drawMe
	 * reads back during the same frame.
	 */
	private static int addImgArray(byte[][] array) {
		arrayV.addElement(array);
		return arrayV.size() - 1;
	}

	private static int addImgArray(short[][] array) {
		arrayV.addElement(array);
		return arrayV.size() - 1;
	}

	private static int addCharArray(char[][] array) {
		arrayV.addElement(array);
		return arrayV.size() - 1;
	}

	/**
	 * Writes one command into the slot at curIndex and queues it. Coordinates, clip values and
	 * depth are narrowed to short, and trans to byte. Skew, pivot and transfer mode are reset so
	 * values left in the slot by an older command do not leak into this one.
	 */
	private static void setDrawData(byte type, int x, int y, int cx, int cy,
			int cw, int ch, int depth, int imgIndex, byte align, int trans,
			String str, int siez, int overallAlf, float scaleX, float scaleY,
			int[] degrees) {
		Tools.type[curIndex] = type;
		Tools.clipX[curIndex] = (short) cx;
		Tools.clipY[curIndex] = (short) cy;
		Tools.clipW[curIndex] = (short) cw;
		Tools.clipH[curIndex] = (short) ch;
		Tools.x[curIndex] = (short) x;
		Tools.y[curIndex] = (short) y;
		Tools.drawLevel[curIndex] = (short) depth;
		Tools.imgIndex[curIndex] = imgIndex;
		Tools.anchor[curIndex] = align;
		Tools.trans[curIndex] = (byte) trans;
		Tools.str[curIndex] = str;
		frontSize[curIndex] = siez;
		Tools.alf[curIndex] = overallAlf;
		Tools.scaleW[curIndex] = scaleX;
		Tools.scaleH[curIndex] = scaleY;
		Tools.degrees[curIndex] = degrees;
		Tools.skew[curIndex] = null;
		Tools.scalePoint[curIndex] = null;
		Tools.xfermodeKey[curIndex] = -1;
		setIndex();
	}

	/**
	 * Full form that also stores skew, scale pivot and transfer mode key; the arrays are kept by
	 * reference, not copied.
	 */
	private static void setDrawData(byte type, int x, int y, int cx, int cy,
			int cw, int ch, int depth, int imgIndex, byte align, int trans,
			String str, int siez, int overallAlf, float scaleX, float scaleY,
			int[] degrees, float[] skew, int[] scale, int xfermodeKey) {
		Tools.type[curIndex] = type;
		Tools.clipX[curIndex] = (short) cx;
		Tools.clipY[curIndex] = (short) cy;
		Tools.clipW[curIndex] = (short) cw;
		Tools.clipH[curIndex] = (short) ch;
		Tools.x[curIndex] = (short) x;
		Tools.y[curIndex] = (short) y;
		Tools.drawLevel[curIndex] = (short) depth;
		Tools.imgIndex[curIndex] = imgIndex;
		Tools.anchor[curIndex] = align;
		Tools.trans[curIndex] = (byte) trans;
		Tools.str[curIndex] = str;
		frontSize[curIndex] = siez;
		Tools.alf[curIndex] = overallAlf;
		Tools.scaleW[curIndex] = scaleX;
		Tools.scaleH[curIndex] = scaleY;
		Tools.degrees[curIndex] = degrees;
		Tools.skew[curIndex] = skew;
		Tools.scalePoint[curIndex] = scale;
		Tools.xfermodeKey[curIndex] = xfermodeKey;
		setIndex();
	}

	/**
	 * Replays one queued slot. Stored coordinates are world positions, made screen-relative here
	 * by subtracting the camera offset Map.setOffX, Map.setOffY.
	 */
	public static void drawMe(Canvas g, Paint p, int i) {
		int endx = x[i] - Map.setOffX;
		int endy = y[i] - Map.setOffY;
		switch (type[i]) {
		case TYPE_ROUND_RECT: {
			int _endy = endy;
			int rw = clipX[i];
			int rh = clipY[i];
			int w = clipW[i];
			int h = clipH[i];
			// Only LEFT_BOTTOM moves the box up by its height; other anchors are treated as
			// top-left.
			if (anchor[i] == LEFT_BOTTOM) {
				_endy = _endy - h;
			}
			p.setColor(imgIndex[i]);
			dmRectF.set(endx, _endy, endx + w, _endy + h);
			if (trans[i] == ISFILL) {
				p.setStyle(Paint.Style.FILL);
				g.drawRoundRect(dmRectF, rw, rh, p);
			} else {
				p.setStyle(Paint.Style.STROKE);
				g.drawRoundRect(dmRectF, rw, rh, p);
			}
		}
			break;
		case TYPE_RECT: {
			int _endy = endy;
			int w = clipW[i];
			int h = clipH[i];
			if (anchor[i] == LEFT_BOTTOM) {
				_endy = _endy - h;
			}
			p.setColor(imgIndex[i]);
			if (trans[i] == ISFILL) {
				p.setStyle(Paint.Style.FILL);
			} else {
				p.setStyle(Paint.Style.STROKE);
			}
			g.drawRect(endx, _endy, endx + w, _endy + h, p);
		}
			break;
		case TYPE_ARC: {
			int _endy = endy;
			int rw = clipX[i];
			int rh = clipY[i];
			int w = clipW[i];
			int h = clipH[i];
			// Any anchor but LEFT_TOP treats y as the bottom of the arc's box.
			if (anchor[i] != LEFT_TOP) {
				_endy = _endy - h;
			}
			p.setColor(imgIndex[i]);
			dmRectF.set(endx, _endy, endx + w, _endy + h);
			if (trans[i] == ISFILL) {
				p.setStyle(Paint.Style.FILL);
				g.drawArc(dmRectF, rw, rh, true, p);
			} else {
				p.setStyle(Paint.Style.STROKE);
				g.drawArc(dmRectF, rw, rh, true, p);
			}
		}
			break;
		case TYPE_STRING:
			drawColorString(g, str[i], endx, endy, anchor[i], imgIndex[i], p,
					frontSize[i]);
			// Releases the string so the slot does not keep it alive after the frame.
			str[i] = null;
			break;
		case TYPE_CHARS: {
			char[][] chars = (char[][]) (arrayV.elementAt(imgIndex[i]));
			int charAnchor = anchor[i];
			int fontSize = frontSize[i];
			int offX = clipW[i];
			int offY = clipH[i];
			int start = clipX[i];
			int end = clipY[i];
			int max = trans[i];
			int len = chars[0].length;
			// Width of the widest row, counting the last cell as strHeight wide instead of a full
			// step: 10 characters, 4 per row, step 20 and strHeight 16 give 4 × 20 − (20 − 16) =
			// 76.
			int charW = Math.min(len, max) * offX - (offX - GCanvas.strHeight);
			int sx = endx;
			int rowCount = 0, colCount = 0;
			p.setTextSize(fontSize);
			// Only HCENTER_TOP centres the block on x and drops it by half the font size; other
			// anchors start at x.
			switch (charAnchor) {
			case HCENTER_TOP:
				sx -= charW / 2;
				endy += fontSize / 2;
				break;
			}
			for (int a = start; a < end; a++) {
				p.setColor(getColor(chars[1][a]));
				// With -1 per row, a backslash starts a new row and is not drawn, and characters
				// keep the paint's current alignment. Otherwise character a goes to column (a −
				// start) % max and row (a − start) / max, drawn centred on its cell.
				if (max == -1) {
					if (chars[0][a] != '\\') {
						g.drawText(String.valueOf(chars[0][a]), colCount
								* offX + sx, rowCount * offY + endy, p);
						colCount++;
					} else {
						rowCount++;
						colCount = 0;
					}
				} else {
					p.setTextAlign(Paint.Align.CENTER);
					g.drawText(new StringBuilder(String
							.valueOf(chars[0][a])).toString(), (a - start)
							% max * offX + sx, (a - start) / max * offY
							+ endy, p);
				}
			}
		}
			break;
		case TYPE_COL_STRING: {
			int sx = endx;
			int sy = endy + (anchor[i] == HCENTER_VCENTER ? GCanvas.strHeight / 2 : 0);
			// Rebuilds the 32-bit shadow colour split by addColorString; the mask keeps the low
			// half from sign-extending over the high half.
			int rgb = (clipX[i] << 16) | (clipY[i] & 0xffff);
			drawColorString(g, str[i], sx + 2, sy, anchor[i], rgb, p, 18);
			drawColorString(g, str[i], sx + 2, sy + 2, anchor[i], rgb, p, 18);
			drawColorString(g, str[i], sx, sy + 2, anchor[i], rgb, p, 18);
			drawColorString(g, str[i], sx, sy, anchor[i], imgIndex[i], p, 18);
			str[i] = null;
		}
			break;
		case TYPE_IMG:
		case TYPE_DEGREESIMG:
			drawClipImage(g, imgIndex[i], endx, endy, clipX[i], clipY[i],
					clipW[i], clipH[i], anchor[i], trans[i], alf[i], scaleW[i],
					scaleH[i], degrees[i], skew[i], scalePoint[i],
					xfermodeKey[i]);
			break;
		// For numbers the clip X slot carries the image key, clip W the spacing and clip H the
		// number of digit columns in the strip.
		case TYPE_NUM: {
			int number = imgIndex[i];
			int img = clipX[i];
			int spacing = clipW[i];
			int count = clipH[i];
			drawNum(g, number, img, endx, endy, spacing, count, anchor[i],
					alf[i], scaleW[i], scaleH[i], degrees[i], skew[i],
					scalePoint[i]);
		}
			break;
		case TYPE_FRAME: {
			byte[][] frameDat = (byte[][]) arrayV.elementAt(clipX[i]);
			byte clipDat[][] = (byte[][]) arrayV.elementAt(clipY[i]);
			int frameindex = clipW[i];
			// A frame index outside the table logs the group and image and skips the command.
			if (frameindex < 0 || frameindex >= frameDat.length) {
				Log.v("drawMe error", "gruop = " + imgIndex[i] / GRUOP_MAX
						+ ", imgIndex = " + imgIndex[i] % GRUOP_MAX
						+ ", frameindex = " + frameindex);
				break;
			}
			boolean isMirror = (trans[i] == TRANS_HORIZONTAL);
			short dat[] = getFrameSize(frameDat[frameindex]);
			int _x = 0;
			int _y = 0;
			// Anchors use the frame size stored in the frame's first four bytes; BOTTOM and codes
			// without a case leave the origin at the top-left.
			switch (anchor[i]) {
			case LEFT_TOP:
				break;
			case LEFT_VCENTER:
				_y = dat[1] / 2;
				break;
			case LEFT_BOTTOM:
				_y = dat[1];
				break;
			case HCENTER_TOP:
				_x = dat[0] / 2;
				break;
			case HCENTER_VCENTER:
				_x = dat[0] / 2;
				_y = dat[1] / 2;
				break;
			case HCENTER_BOTTOM:
				_x = dat[0] / 2;
				_y = dat[1];
				break;
			case RIGHT_TOP:
				_x = dat[0];
				break;
			case RIGHT_VCENTER:
				_x = dat[0];
				_y = dat[1] / 2;
				break;
			case RIGHT_BOTTOM:
				_x = dat[0];
				_y = dat[1];
				break;
			case BOTTOM:
				break;
			}
			drawFrame(g, imgIndex[i], frameDat, clipDat, endx - _x, endy - _y,
					frameindex, isMirror, alf[i], degrees[i], scaleW[i],
					scaleH[i], scalePoint[i]);
			// Clears the slot's alpha so a later command reusing the slot starts from 0 (no
			// alpha).
			alf[i] = 0;
		}
			break;
		case TYPE_MASK:
			p.setColor(imgIndex[i]);
			p.setStyle(Paint.Style.FILL);
			dmRect.set(endx, endy, clipW[i] + endx, clipH[i] + endy);
			if (degrees[i] == null && skew[i] == null) {
				g.drawRect(dmRect, p);
			} else {
				g.save();
				if (degrees[i] != null) {
					g.rotate(degrees[i][0], degrees[i][1], degrees[i][2]);
				}
				if (skew[i] != null) {
					skewCanvas(g, skew[i], endx, endy, clipW[i], clipH[i]);
					// Skew is cleared after use so it cannot carry into a later command that
					// reuses the slot.
					skew[i] = null;
				}
				g.drawRect(dmRect, p);
				g.restore();
			}
			break;
		case TYPE_MASK_CIRCLE: {
			int w = clipW[i];
			p.setColor(imgIndex[i]);
			p.setStyle(Paint.Style.FILL);
			g.drawCircle(endx + w, endy + w, w, p);
		}
			break;
		// Opens a canvas save that only a TYPE_RESTORE_CLIP command later in the replay closes.
		case TYPE_CLIP:
			g.save();
			g.clipRect(new Rect(endx, endy, clipW[i] + endx, clipH[i] + endy));
			break;
		case TYPE_RESTORE_CLIP:
			g.restore();
			break;
		default:
			break;
		}
	}

	/**
	 * Tests one bit of a bit-flag anchor per direction: HCENTER bit 0, VCENTER bit 1, LEFT bit 2,
	 * RIGHT bit 3, TOP bit 4, BOTTOM bit 5.
	 */
	private static boolean checkAnthor(int anchor, int dir) {
		boolean flag = false;
		switch (dir) {
		case Graphics.LEFT:
			flag = (((anchor >> 2) & 1) == 1);
			break;
		case Graphics.TOP:
			flag = (((anchor >> 4) & 1) == 1);
			break;
		case Graphics.HCENTER:
			flag = ((anchor & 1) == 1);
			break;
		case Graphics.BOTTOM:
			flag = (((anchor >> 5) & 1) == 1);
			break;
		case Graphics.VCENTER:
			flag = (((anchor >> 1) & 1) == 1);
			break;
		case Graphics.RIGHT:
			flag = (((anchor >> 3) & 1) == 1);
			break;
		}
		return flag;
	}

	/**
	 * Reads width and height as big-endian unsigned 16-bit values from bytes 0..3: {0x01, 0x2C,
	 * 0x00, 0x64} gives 300 × 100. The shared result array is overwritten by the next call.
	 */
	static short[] getFrameSize(byte[] dat) {
		frameSize[0] = (short) ((Tools.bToi(dat[0]) << 8) | Tools.bToi(dat[1]));
		frameSize[1] = (short) ((bToi(dat[2]) << 8) | bToi(dat[3]));
		return frameSize;
	}

	/**
	 * 比率
	 * 
	 * @param vaule
	 *            要加比率的值
	 * @param ratio
	 *            比率
	 * @return
	 */
	public static int conversionRatio(int vaule, int ratio) {
		// Integer percentage floored at 0: 250 at 30 gives 75.
		return Math.max(0, vaule * ratio / 100);
	}

	/**
	 * 简单公式
	 * 
	 * @param base
	 *            基础值
	 * @param up
	 *            升级增加值
	 * @param level
	 *            等级
	 * @return
	 */
	public static int simpleFormula(int base, int up, int level) {
		return base + up * level;
	}

	public static byte limit(int value) {
		// Clamps to 0..100 so the value fits a byte.
		return (byte) Math.max(0, Math.min(value, 100));
	}

	/**
	 * 获取这个数字的长度
	 * */
	public static int getDigitCounter(int num) {
		// Counts decimal digits of a positive number (305 gives 3); 0 and negatives give 0.
		int digitCounter = 0;
		while (num > 0) {
			digitCounter++;
			num /= 10;
		}
		return digitCounter;
	}

	/**
	 * 画出数字的方法
	 * */
	private static void drawNum(Canvas g, int number, int imgIndex, int x,
			int y, int spacing, int count, byte anthor, int alf, float scaleX,
			float scaleY, int[] degrees, float[] skew, int[] scalePoint) {
		Bitmap img = getImage(imgIndex);
		if (img != null) {
			int digitCounter = 0;
			do {
				digits[digitCounter++] = number % 10;
				number /= 10;
			} while (number > 0);
			int numWidth = img.getWidth() / count;
			int numHeight = img.getHeight();
			switch (anthor) {
			case LEFT_TOP:
			case LEFT_VCENTER:
			case LEFT_BOTTOM:
				for (int i = digitCounter - 1; i >= 0; i--) {
					drawClipImage(g, imgIndex, x, y, digits[i] * numWidth, 0,
							numWidth, numHeight, anthor, TRANS_NONE, alf, scaleX,
							scaleY, degrees, skew, scalePoint, -1);
					x += spacing + numWidth;
				}
				break;
			case HCENTER_TOP:
			case HCENTER_VCENTER:
			case HCENTER_BOTTOM:
				// For 305 with column 10 and spacing 2 centred at x = 100, x moves back (12 × 2) /
				// 2 = 12 to 88, and the centred digits land at 88, 100 and 112.
				x -= (numWidth + spacing) * (digitCounter - 1) / 2;
				for (int i = digitCounter - 1; i >= 0; i--) {
					drawClipImage(g, imgIndex, x, y, digits[i] * numWidth, 0,
							numWidth, numHeight, anthor, TRANS_NONE, alf, scaleX,
							scaleY, degrees, skew, scalePoint, -1);
					x += spacing + numWidth;
				}
				break;
			case RIGHT_TOP:
			case RIGHT_VCENTER:
			case RIGHT_BOTTOM:
				for (int i = 0; i <= digitCounter - 1; i++) {
					drawClipImage(g, imgIndex, x, y, digits[i] * numWidth, 0,
							numWidth, numHeight, anthor, TRANS_NONE, alf, scaleX,
							scaleY, degrees, skew, scalePoint, -1);
					x -= spacing + numWidth;
				}
				break;
			}
		}
	}

	/**
	 * 判断某个属性的值
	 * */
	public static boolean getProperties(short value, byte pos) {
		// True when bit pos of value is set.
		return (((value >> pos) & 1) == 1);
	}

	/**
	 * 设置某个属性的值
	 * */
	public short setProperties(short val, int pos) {
		// Returns val with bit pos set; bit 15 makes the short negative.
		val |= (1 << pos);
		return val;
	}

	/**
	 * Loads the tile rows of a map from images/tile.pak. Row i gets cache group mapGroup + i with
	 * one slot per name, so mName may have at most MAX_MAP (5) rows. Each distinct name is decoded
	 * once, with the same forward skip-and-read scheme as loadImages, and shared by setMapImage
	 * among every row that lists it.
	 */
	static void createImage(String[][] mName) throws IOException {
		Vector v = new Vector();
		int len;
		for (int i = 0; i < mName.length; i++) {
			len = mName[i].length;
			imgGroup[mapGroup + i] = new Bitmap[len];
			for (int j = 0; j < len; j++) {
				String name = mName[i][j];
				if (!v.contains(name)) {
					v.addElement(name);
				}
			}
		}
		String[] names = new String[v.size()];
		v.copyInto(names);
		DataInputStream dis = Tools.openFile("images/tile.pak");
		try {
			Data.openPack(dis);
			int[] oIndex = Data.strOrder(Data.files, names);
			int skip = 0;
			for (int i = 0; i < oIndex.length; i++) {
				int index = oIndex[i];
				int start;
				if (index == 0) {
					start = 0;
				} else {
					start = Data.offsetArray[index - 1];
				}
				int len1 = Data.offsetArray[index] - start;
				byte[] imgData = new byte[len1];
				dis.skip(start - skip);
				dis.read(imgData);
				Bitmap img = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length);

				setMapImage(mName, Data.files[oIndex[i]], img);
				skip = Data.offsetArray[index];
			}
			dis.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * In each row only the first slot holding curName is filled, because the break leaves the
	 * inner loop; a name repeated within the same row stays null after its first position.
	 */
	private static void setMapImage(String[][] mName, String curName, Bitmap img) {
		for (int i = 0; i < mName.length; i++) {
			for (int j = 0; j < mName[i].length; j++) {
				if (curName.equals(mName[i][j])) {
					imgGroup[mapGroup + i][j] = img;
					break;
				}
			}
		}
	}

	/**
	 * byte 转成int
	 * */
	public static int bToi(int byte0) {
		// Reads a signed byte as unsigned: -1 becomes 255, -128 becomes 128.
		int i = byte0;
		if (byte0 < 0) {
			i += 256;
		}
		return i;
	}

	/**
	 * 概率
	 */
	public static boolean percent(int per) {
		// Draws from 0..99 and compares, so per 30 returns true for 30 of the 100 possible values.
		return nextInt(0, 99) < per;
	}

	/**
	 * 开平方根
	 * */
	public final static long sqrt(long v) {
		// Newton's method on v × 10000 starting at 10000, so the result is 100 × √v truncated: v =
		// 4 steps 10000, 5002, 2504, … down to 200. For v ≥ 10000 the first step does not
		// decrease, so the result stays 10000; v ≤ 0 gives 0.
		long c = 0, r = 10000, l = v * 10000L;
		if (v > 0L)
			do
				r = ((l / (c = r)) + r) / 2L;
			while (r < c);
		return c;
	}

	/**
	 * 次方
	 * */
	static int square(int base, int exponent) {
		// Integer power by repeated multiplication: square(10, 3) = 1000; exponent 0 or less gives
		// 1.
		int pro = 1;
		for (int i = 0; i < exponent; i++) {
			pro *= base;
		}
		return pro;
	}

	/**
	 * 矩形与矩形碰撞
	 * 
	 * @param x1
	 *            起始点坐标x
	 * @param y1
	 *            起始点坐标y
	 * @param w1
	 *            矩形的宽度
	 * @param h1
	 *            矩形的高度
	 * @param x2
	 *            目标点坐标x
	 * @param y2
	 *            目标点坐标y
	 * @param w2
	 *            矩形的宽度
	 * @param h2
	 *            矩形的高度
	 * @return
	 */
	public static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2,
			int w2, int h2) {
		// Strict comparisons, so rectangles that only share an edge do not hit: (0, 0, 10, 10)
		// against a box starting at x = 10 fails 10 < 10.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Unpacks a 7-byte motion record. Byte 0 is the unsigned ID. Byte 1 holds the flip in bits 0–1
	 * and the delay in bits 2–7 as a 5-bit size plus sign bit. Bytes 2–6 form a 40-bit big-endian
	 * value holding four 10-bit sign-and-size offsets: left in bits 30–39, right 20–29, top 10–19,
	 * bottom 0–9.
	 */
	static int getMotionValue(byte[] motion, int index) {
		int value = 0;
		switch (index) {
		case MOTION_ID:
			value = Tools.bToi(motion[0]);
			break;
		case MOTION_TRANS:
			value = (motion[1] & 0x03);
			break;
		case MOTION_DELAY: {
			int val = (motion[1] >> 2) & 0x3f;
			value = (val & 0x1f);
			if (((val >> 5) & 0x1) != 0) {
				value = -value;
			}
		}
			break;
		case MOTION_OFF_LEFT:
		case MOTION_OFF_RIGHT:
		case MOTION_OFF_TOP:
		case MOTION_OFF_BOTTOM:
			long d1 = bToi(motion[2]);
			long d2 = bToi(motion[3]);
			long d3 = bToi(motion[4]);
			long d4 = bToi(motion[5]);
			long d5 = bToi(motion[6]);
			long temp = (d1 << 32) | (d2 << 24) | (d3 << 16) | (d4 << 8) | d5;

			// Shifts by 30, 20, 10 or 0 for left, right, top, bottom; bit 9 is the sign and bits
			// 0–8 the size, so 0x205 gives −5 and the range is −511..511.
			int tmp = (int) ((temp >> (30 - (index - MOTION_OFF_LEFT) * 10)) & 0x03ffL);
			value = (tmp & 0x200) == 0 ? tmp & 0x1ff : -(tmp & 0x1ff);
			break;
		default:
			System.out.println("getMotionValue error!");
			// Unknown selectors return Integer.MAX_VALUE so a caller can tell them from any real
			// field value.
			value = Integer.MAX_VALUE;
			break;
		}
		return value;
	}

	public static int nextInt(int n) {
		// Returns 0..n inclusive; n must be at least 0, since n = -1 would divide by zero.
		return Math.abs(Tools.rnd.nextInt()) % (n + 1);
	}

	/**
	 * Inclusive range with the bounds in either order: nextInt(5, 2) returns 2..5, and equal
	 * bounds return that value without using the generator.
	 */
	public static int nextInt(int n, int m) {
		if (n != m) {
			if (n > m) {
				int temp = n;
				n = m;
				m = temp;
			}
			n += Math.abs(Tools.rnd.nextInt()) % (m - n + 1);
		}
		return n;

	}

	/**
	 * Replays the frame queue and empties it: buckets are drawn in order 0..8, each in ascending
	 * depth, so higher depths end up on top. The counts and arrayV are cleared afterwards, but
	 * curIndex keeps going round the ring. Holding the Tools class lock keeps removeImageGroup
	 * from freeing a group during replay.
	 */
	static synchronized void drawAll(Canvas g, Paint p) {
		sort();

		for (int i = 0; i < group.length; i++) {
			for (int j = 0; j < gIndex[i]; j++) {
				drawMe(g, p, group[i][j]);
			}
		}
		for (int i = 0; i < gIndex.length; i++) {
			gIndex[i] = 0;
		}
		max_obj = 0;
		arrayV.removeAllElements();
	}

	/**
	 * Buckets each queued slot under the highest layer threshold not above its depth; depth 8000
	 * or more goes to the last bucket. Each bucket is then sorted by depth.
	 */
	private static void sort() {
		for (int i = 0; i < max_obj; i++) {
			for (int j = layer.length - 1; j >= 0; j--) {
				if (drawLevel[drawObj[i]] >= layer[j]) {
					group[j][gIndex[j]] = drawObj[i];
					gIndex[j]++;
					break;
				}
			}
		}

		for (int i = 0; i < group.length; i++) {
			sortIngroup(group[i], gIndex[i]);
		}
	}

	/**
	 * Insertion sort by depth with a strict comparison, so equal depths keep queue order and a
	 * later command draws over an earlier one.
	 */
	private static void sortIngroup(short[] array, int max) {
		for (int i = 1; i < max; i++) {
			if (drawLevel[array[i]] < drawLevel[array[i - 1]]) {
				short temp = array[i];
				int j = i - 1;
				do {
					array[j + 1] = array[j];
				} while (--j >= 0 && drawLevel[temp] < drawLevel[array[j]]);
				array[j + 1] = temp;
			}
		}
	}

	/**
	 * 数字圆整
	 * 
	 * @param num
	 *            被圆整的数字
	 * @param baseNum
	 *            圆整基础值
	 * @return
	 */
	public static int fac(int num, int baseNum) {
		// Rounds to the nearest multiple of baseNum, with the sign taken from num: fac(23, 10) =
		// 20, fac(25, 10) = 30, fac(-25, 10) = -30. For an odd base the half is truncated, so with
		// base 5 a remainder of 2 already rounds up.
		int numAbs = Math.abs(num);
		int beishu = numAbs / baseNum;
		int moshu = numAbs % baseNum;
		boolean pd = moshu >= baseNum / 2;
		int value = (pd ? 1 : 0) + beishu;
		return (num <= 0 ? -1 : 1) * (value * baseNum);
	}

	public static int distance(int x2, int y2, int x, int y) {
		// Squared distance, to compare against a squared radius without a square root.
		return (x2 - x) * (x2 - x) + (y2 - y) * (y2 - y);
	}

	static byte getNumberLength(int number) {
		// Counts decimal digits with the sign ignored: 0 gives 1, -305 gives 3.
		byte count = 0;
		if (number == 0) {
			count = 1;
		} else {
			do {
				count++;
				number = number / 10;
			} while (number != 0);
		}

		return count;
	}

	static void slipnum(int number, int[] slipNum) {
		// Writes digits least significant first (305 fills 5, 0, 3); nothing is written for 0 or
		// less, and the array must hold every digit.
		int tempnumber = number;
		byte count = 0;
		while (tempnumber > 0) {
			slipNum[count] = tempnumber % 10;
			tempnumber /= 10;
			count++;
		}
	}

	/**
	 * Parses '#' colour markup into two parallel rows: output[0] holds the visible characters and
	 * output[1] the colour code of each, starting at 'A'. "ab#Bcd" gives "abcd" with codes "AABB".
	 * Every '#' must be followed by its code character, which is consumed.
	 */
	public static void getChangeString(String str, char[][] outPut) {
		int strLen = str.length();
		int tempLen = strLen;
		for (int i = 0; i < strLen; i++) {
			if (str.charAt(i) == '#') {
				tempLen -= 2;
			}
		}
		outPut[0] = new char[tempLen];
		outPut[1] = new char[tempLen];
		tempLen = 0;
		char col = 'A';
		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);
			if (c == '#') {
				col = str.charAt(++i);
			} else {
				outPut[0][tempLen] = c;
				outPut[1][tempLen++] = col;
			}
		}
	}

	/**
	 * Builds a (2r) × (2r) pixel array: pixels farther than r from the centre get a zero-alpha
	 * value, the rest get alpha.
	 */
	private static int[] getCircleAry(int r, int alpha) {
		int[] aryTmp = new int[r * 4 * r];
		for (int i = 0; i < r * 4 * r; i++) {
			int x = i / (r * 2), y = i % (r * 2);
			int g = (r - x) * (r - x) + (r - y) * (r - y);
			if (g > r * r) {
				aryTmp[i] = 0x00ff0000;
			} else {
				aryTmp[i] = alpha;
			}

		}
		return aryTmp;
	}

	/**
	 * Returns a copy one shorter without the element at position; an empty array gives null, and
	 * position must lie inside the array.
	 */
	public static short[] deleteArray(short[] array, byte position) {
		short t_array[] = null;
		if (array.length > 0) {
			t_array = new short[array.length - 1];
			int temp = 0;
			for (int i = 0; i < array.length; i++) {
				if (i != position) {
					t_array[temp] = array[i];
					temp++;
				}
			}
		} else {
			return t_array;
		}

		return t_array;
	}

	/**
	 * Inserts value at position and shifts the rest right: {1, 2, 3} at 1 with 9 gives {1, 9, 2,
	 * 3}, and position equal to the length appends.
	 */
	public static short[] addArray(short[] array, byte position, short value) {
		short t_array[] = new short[(array.length + 1)];
		int temp = 0;
		for (int i = 0; i < t_array.length; i++) {
			if (i == position) {
				t_array[temp] = value;
				temp++;
				if (temp < t_array.length) {
					t_array[temp] = array[i];
					temp++;
				}
			} else if (temp < t_array.length) {
				t_array[temp] = array[i];
				temp++;
			}
		}
		return t_array;
	}

	/**
	 * Inserts at position while keeping the length, so the last element falls off: {1, 2, 3} at 1
	 * with 9 gives {1, 9, 2}.
	 */
	public static short[] addHeroArray(short[] array, byte position, short value) {
		short t_array[] = new short[(array.length)];
		int temp = 0;
		for (int i = 0; i < t_array.length; i++) {
			if (i == position) {
				t_array[temp] = value;
				temp++;
				if (temp < t_array.length) {
					t_array[temp] = array[i];
					temp++;
				}
			} else if (temp < t_array.length) {
				t_array[temp] = array[i];
				temp++;
			}
		}
		return t_array;
	}

	/**
	 * Swaps one element between two arrays, or within one if both are the same array.
	 */
	public static void exchangeArrayValue(short[] array1, byte position1,
			short[] array2, byte position2) {
		short tempHeroId = array1[position1];
		array1[position1] = array2[position2];
		array2[position2] = tempHeroId;
	}

	/**
	 * Strict interior test against {x, y, width, height}; points on the border are outside.
	 */
	public static boolean inArea(int[] area, int ponit[]) {
		return ponit[0] > area[0] && ponit[0] < area[0] + area[2]
				&& ponit[1] > area[1] && ponit[1] < area[1] + area[3];
	}

	public static boolean pointAndCircle(int px, int py, int cx, int cy, int r) {
		return ((cx - px) * (cx - px) + (cy - py) * (cy - py)) <= (r * r);
	}

	/**
	 * Grows the rectangle by the radius on every side and tests the circle's centre, so the
	 * corners count as square rather than rounded.
	 */
	public static boolean circleAndRect(int cx, int cy, int cr, int rx, int ry,
			int rw, int rh) {
		return hit(cx, cy, 1, 1, rx - cr, ry - cr, rw + cr * 2, rh + cr * 2);
	}

	public static boolean circleAndCircle(int px, int py, int pr, int cx,
			int cy, int cr) {
		return ((cx - px) * (cx - px) + (cy - py) * (cy - py)) <= ((pr + cr) * (pr + cr));
	}

	/**
	 * True when point (ex, ey) lies in one of four strips of thickness range hugging the left,
	 * bottom, right or top side of the tile centred at (fx, fy). The tile itself and the diagonal
	 * corner squares are excluded.
	 */
	public static boolean rectAndRect(int ex, int ey, int fx, int fy, int range) {
		int p[] = { ex, ey };
		int area[][] = {
				{ fx - Map.tileWidth / 2 - range, fy - Map.tileHight / 2,
						range, Map.tileHight },
				{ fx - Map.tileWidth / 2, Map.tileHight / 2 + fy,
						Map.tileWidth, range },
				{ Map.tileWidth / 2 + fx, fy - Map.tileHight / 2, range,
						Map.tileHight },
				{ fx - Map.tileWidth / 2, fy - Map.tileHight / 2 - range,
						Map.tileWidth, range } };
		for (int i = 0; i < area.length; i++) {
			if (inArea(area[i], p)) {
				return true;
			}
		}
		return false;

	}

	/** 添加带背景的文本 */
	public static void addMaskString(String[] str, int x, int y, int num,
			int rowH, int[] color, int drawLev) {
		int tempH = 0;
		int tempW = num * 20;
		int temp_x = 10;
		int tempRowH = 0;
		for (int i = 0; i < str.length; i++) {
			String tempstr = str[i];
			if (tempstr.length() % num != 0) {
				tempH = tempH + (tempstr.length() / num + 1)
						* GCanvas.strHeight;
			} else {
				tempH = tempH + (tempstr.length() / num) * GCanvas.strHeight;
			}
		}
		int tempY;
		if (y - tempH / 2 < 0) {
			tempY = 0;
		} else if (tempH / 2 + y > Map.setOffY + Map.screenHeight) {
			tempY = Map.screenHeight - tempH;
		} else {
			tempY = y - tempH / 2;
		}
		int tempX;
		if (x < Map.setOffX + Map.screenWidth / 2) {
			tempX = x + temp_x + 70;
		} else {
			tempX = x - tempW - temp_x;
		}

		addMask(tempX - 2, tempY - 2, tempW + 4, tempH + 4, 0xbb000000, drawLev);
		for (int i = 0; i < str.length; i++) {
			int row = drawString(str[i], num, color[i], drawLev, tempX, tempY,
					tempRowH, 18);
			tempRowH = tempRowH + row * GCanvas.strHeight;
		}
	}

	/**
	 * Strips markup, then queues each character as its own string in 20-pixel columns, wrapping
	 * after num characters. Returns the row count: 7 characters at 3 per row give 3.
	 */
	public static int drawString(String str, int num, int color, int drawLev,
			int tempX, int tempY, int tempRowH, int size) {
		char[][] strInfo = new char[2][];
		getChangeString(str, strInfo);
		int len = strInfo[0].length;
		int row = len / num + (len % num == 0 ? 0 : 1);
		for (int k = 0; k < row; k++) {
			for (int j = 0; (k * num + j < len) && (j < num); j++) {
				addString(
						new StringBuilder(String.valueOf(strInfo[0][k * num
								+ j])).toString(), j * 20 + tempX, tempY
								+ tempRowH + GCanvas.strHeight * k, LEFT_TOP,
						color, drawLev, size);
			}
		}
		return row;
	}

	public static Bitmap makeTheImageTransparent(Bitmap bitmap, int alpha) {
		Bitmap bitMap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
		bitMap.eraseColor(0);
		return bitMap;
	}

	public static final Bitmap alfImage(Bitmap img, int alf) {
		return null;
	}

	/**
	 * Two modes chosen by alf. If its low 24 bits are zero it is an alpha mask ANDed into every
	 * non-zero pixel: 0x80000000 becomes 0x80ffffff, turning 0xff336699 into 0x80336699. Otherwise
	 * alf is ORed into each non-zero pixel. Fully zero pixels stay untouched, alf 0xff000000
	 * returns the source as is, and other values build a new ARGB_8888 bitmap.
	 */
	public static Bitmap setAlpha(Bitmap sourceImg, int alf) {
		if (alf != 0xff000000) {
			int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
			sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
					sourceImg.getWidth(), sourceImg.getHeight());
			boolean isAlpha = (alf & 0xffffff) == 0;
			if (isAlpha) {
				alf |= 0xffffff;
			}
			for (int i = 0; i < argb.length; i++) {
				if (argb[i] != 0) {
					if (isAlpha) {
						argb[i] &= alf;
					} else {
						argb[i] |= alf;
					}
				}
			}
			sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
					sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		}
		return sourceImg;
	}

	public static Bitmap scaleImage(Bitmap src, int scales1, int scales2) {
		return null;
	}

	/**
	 * Result buffer of changeClipData, overwritten by each call, so callers must read it before
	 * the next one.
	 */
	private static int[] newCilp = new int[4];

	/**
	 * Four bytes are read as four unsigned values; eight bytes as four big-endian 16-bit values,
	 * so {0x01, 0x00, …} gives 256. Other lengths return the buffer unchanged from the previous
	 * call.
	 */
	static int[] changeClipData(byte[] clip) {
		if (clip.length == 4) {
			for (int i = 0; i < newCilp.length; i++) {
				newCilp[i] = bToi(clip[i]);
			}
		} else if (clip.length == 8) {
			for (int i = 0; i < newCilp.length; i++) {
				newCilp[i] = (bToi(clip[i * 2]) << 8)
						+ bToi(clip[i * 2 + 1]);
			}
		}
		return newCilp;
	}

	static byte getQD(int x1, int y1, int x2, int y2) {
		// Direction code with screen y growing down: 1 right and up or level, 4 right and down, 3
		// left and down, 2 left and up (including straight up or down).
		return (byte) (x2 > x1 ? (y2 > y1 ? 4 : 1) : (y2 > y1 ? 3 : 2));
	}

	/**
	 * Angle to code: exactly 0, 90, 180 and 270 give 5, 6, 7 and 8; the open ranges 0–90, 90–180,
	 * 180–270 and 270–360 give 4, 1, 2 and 3. Values of 360 or more, or below 0, give 0.
	 */
	static byte getExactQD(int degrees) {
		int qd;
		switch (degrees) {
		case 0:
			qd = 5;
			break;
		case 180:
			qd = 7;
			break;
		case 270:
			qd = 8;
			break;
		case 90:
			qd = 6;
			break;
		default:
			qd = degrees > 0 && degrees < 90 ? 4 : (degrees > 90 && degrees < 180 ? 1
					: (degrees > 180 && degrees < 270 ? 2 : (degrees > 270
							&& degrees < 360 ? 3 : 0)));
			break;
		}
		return (byte) qd;

	}

	/**
	 * Like getQD, but straight moves get their own codes: up 5, right 6, down 7, left 8, and
	 * identical points 0.
	 */
	static byte getExactQD(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			int qd;
			if (x1 == x2) {
				if (y2 > y1) {
					qd = 7;
				} else if (y2 < y1) {
					qd = 5;
				} else {
					return 0;
				}
			} else {
				if (x2 > x1) {
					qd = 6;
				} else if (x2 < x1) {
					qd = 8;
				} else {
					return 0;
				}
			}

			return (byte) qd;
		}
		return (byte) (x2 > x1 ? (y2 > y1 ? 4 : 1) : (y2 > y1 ? 3 : 2));
	}

	/**
	 * Turns an angle and a distance into an x, y step, with 0° pointing up (negative y) and angles
	 * growing clockwise. 30° and distance 100 fall in code 4, giving x = 100 × sin(0.51) ≈ 48 and
	 * y = −100 × cos(0.51) ≈ −87. The angle within its quarter is scaled by 0.017 as an
	 * approximation of π/180. A distance of 0 returns {0, 0}.
	 */
	static int[] getDegreesXYOfSpace(int degrees, int space) {
		byte qd;
		float radian;
		int moveX, moveY;
		if (space == 0) {
			return new int[2];
		}
		radian = (degrees % 90) * 0.017f;
		qd = getExactQD(degrees);
		switch (qd) {
		case 1:
			moveX = (int) (space * Math.cos(radian));
			moveY = (int) (space * Math.sin(radian));
			break;
		case 2:
			moveX = (int) (-(space * Math.sin(radian)));
			moveY = (int) (space * Math.cos(radian));
			break;
		case 3:
			moveX = (int) (-(space * Math.cos(radian)));
			moveY = (int) (-(space * Math.sin(radian)));
			break;
		case 4:
			moveX = (int) (space * Math.sin(radian));
			moveY = (int) (-(space * Math.cos(radian)));
			break;
		case 5:
			moveX = 0;
			moveY = -space;
			break;
		case 7:
			moveX = 0;
			moveY = space;
			break;
		case 8:
			moveX = -space;
			moveY = 0;
			break;
		case 6:
			moveX = space;
			moveY = 0;
			break;
		default:
			moveX = moveY = 0;
			break;
		}

		return new int[] { moveX, moveY };
	}

	/**
	 * Distance from (x0, y0) to the segment between the first two points, worked from the three
	 * side lengths. A point on an endpoint gives 0, and a zero-length segment gives the distance
	 * to its point. An obtuse angle at either end gives the distance to that endpoint. Otherwise
	 * the triangle's height is 2 × Heron area / base: segment (0, 0)–(10, 0) and point (5, 3) give
	 * area 15 and distance 3.
	 */
	public static float pointToSegment(int x1, int y1, int x2, int y2, int x0,
			int y0) {
		float a = getSpace(x1, y1, x2, y2);
		float b = getSpace(x1, y1, x0, y0);
		float c = getSpace(x2, y2, x0, y0);
		if (c <= 0.000001 || b <= 0.000001) {
			return 0f;
		}
		if (a <= 0.000001) {
			return b;
		}
		if (c * c >= a * a + b * b) {
			return b;
		}

		if (b * b >= a * a + c * c) {
			return c;
		}

		float p = (a + b + c) / 2;
		float s = (float) Math.sqrt((p - a) * p * (p - b) * (p - c));
		return (2 * s) / a;
	}

	/**
	 * Same as pointToSegment, but only the (x1, y1) end clamps; past (x2, y2) the ray continues as
	 * a line.
	 */
	public static float pointToRay(int x1, int y1, int x2, int y2, int x0,
			int y0) {
		float a = getSpace(x1, y1, x2, y2);
		float b = getSpace(x1, y1, x0, y0);
		float c = getSpace(x2, y2, x0, y0);
		if (c <= 0.000001 || b <= 0.000001) {
			return 0;
		}
		if (a <= 0.000001) {
			return b;
		}
		if (c * c >= a * a + b * b) {
			return b;
		}
		float p = (a + b + c) / 2;
		float s = (float) Math.sqrt((p - a) * p * (p - b) * (p - c));
		return (2 * s) / a;
	}

	/**
	 * Perpendicular distance to the infinite line, using the same Heron height without any
	 * endpoint clamp.
	 */
	public static float pointToLine(int x1, int y1, int x2, int y2, int x0,
			int y0) {
		float a = getSpace(x1, y1, x2, y2);
		float b = getSpace(x1, y1, x0, y0);
		float c = getSpace(x2, y2, x0, y0);
		if (c <= 0.000001 || b <= 0.000001) {
			return 0;
		}
		if (a <= 0.000001) {
			return b;
		}
		float p = (a + b + c) / 2;
		float s = (float) Math.sqrt((p - a) * p * (p - b) * (p - c));
		return (2 * s) / a;
	}

	static float getSpace(int x1, int y1, int x2, int y2) {
		return (float) Math
				.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Angle from the vertical of the direction toward the second point, −90..90 degrees, from the
	 * arcsine of dx over the distance; identical points give NaN, which the int cast turns into 0.
	 */
	static int getDegres(int x1, int y1, int x2, int y2) {
		int a = (x2 - x1);
		int b = (y2 - y1);
		double c = Math.sqrt(a * a + b * b);
		return (int) (180 * Math.asin(a / c) / Data.PI);
	}

	/**
	 * Clockwise angle from straight up toward the second point, 0..359: (0, 0) to (3, −3) gives
	 * 45, and (0, 0) to (3, 3) gives 180 − 45 = 135. Straight moves map directly from codes 5..8
	 * to 0, 90, 180 and 270, and identical points give 0.
	 */
	static int getDegrees(int x1, int y1, int x2, int y2) {
		int x = Math.abs(x2 - x1);
		int y = Math.abs(y2 - y1);
		double space = Math.sqrt(x * x + y * y);
		byte QDtime = Tools.getExactQD(x1, y1, x2, y2);
		int degrees = (int) (180 * Math.asin(x / space) / Data.PI);
		switch (QDtime) {
		case 1:
			break;
		case 2:
			degrees = 360 - degrees;
			break;
		case 3:
			degrees += 180;
			break;
		case 4:
			degrees = 180 - degrees;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			degrees = (QDtime - 5) * 90;
			break;
		default:
			degrees = 0;
			break;
		}
		return degrees;
	}

	/**
	 * 根据给定的角度、对边获取角度
	 * */
	static int getDegrees(int x1, int y1, int x2, int y2, float space) {
		int x = Math.abs(x2 - x1);
		byte QDtime = Tools.getExactQD(x1, y1, x2, y2);
		int degrees = (int) (180 * Math.asin(x / space) / Data.PI);
		switch (QDtime) {
		case 1:
			break;
		case 2:
			degrees = 360 - degrees;
			break;
		case 3:
			degrees += 180;
			break;
		case 4:
			degrees = 180 - degrees;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			degrees = (QDtime - 5) * 90;
			break;
		default:
			degrees = 0;
			break;
		}
		return degrees;
	}

	/**
	 * 将给定的数限制在一个范围内
	 * */
	public static int atArea(int num, int min, int max) {
		// Clamps num to min..max; when min exceeds max the result is max.
		return Math.min(Math.max(min, num), max);
	}

	public static float atArea(float num, float min, float max) {
		return Math.min(Math.max(min, num), max);
	}

	/**
	 * 根据一个源值、 目标值、速度值、取得近似源值
	 * */
	public static int nearToNum(int source, int result, int value) {

		// Moves source toward result by at most value per call: (10, 25, 4) gives 14, and (23, 25,
		// 4) lands exactly on 25.
		return source
				+ (Math.abs(result - source) >= value ? (source >= result ? -value
						: value)
						: result - source);
	}

	public static float nearToNum(float source, float result, float value) {

		// Float version of the same step, landing on result once the gap is under value.
		return !(Math.abs(result - source) < value) ? source
				+ ((source < result ? value : -value)) : result;
	}
	
	public static void freeTranImage(){
		
	}
	/**
	 * Table of 21 alpha-only colours filled by initOverallAlpha, entry i holding alpha 255 × i /
	 * 20; it is empty until that method runs.
	 */
	static int ALPHA[];
	static final byte ALPHA_MAX = 20;
	static void initOverallAlpha() {
		ALPHA = new int[ALPHA_MAX + 1];
		for (int i = 0; i < ALPHA.length; i++) {
			ALPHA[i] = getAlphaColor(i, ALPHA_MAX);
		}
	}

	/**
	 * Builds an alpha-only colour: 10 of 20 gives 255 × 10 / 20 = 127, so 0x7f000000. Zero gives
	 * 0x01000000 instead of 0, because drawClipImage reads an overall alpha of 0 as no alpha.
	 */
	public static int getAlphaColor(int alpha, int alphaMax) {
		int result;
		if (alpha == 0) {
			result = 0x01000000;
		} else {
			alpha = 255 * alpha / alphaMax;
			result = (int) Long.parseLong(Integer.toHexString(alpha)
					+ "000000", 16);
		}
		return result;
	}

	/**
	 * Takes the alpha byte from its hex form by dropping the last six digits: 0x7f000000 gives
	 * 127, and 0x01000000 ("1000000") gives 1. Values of 0xffffff or less have no alpha digits and
	 * return 255 after printing a message.
	 */
	public static int getAlphaValue(int overallAlf) {
		String s = Integer.toHexString(overallAlf);
		if (s.length() > 6) {
			return Integer.parseInt(s.substring(0, s.length() - 6), 16);
		} else {
			System.out
					.println("Tools.getAlphaValue error!!! color = " + s);
			return 0xff;
		}
	}

	/**
	 * 计算sin值
	 * 
	 * @param angle
	 *            角度制
	 * */
	public static double sin(int angle) {
		// Takes degrees, not radians.
		return Math.sin(angle * Math.PI / 180);
	}

	/**
	 * 计算cos值
	 * 
	 * @param angle
	 *            角度制
	 * */
	public static double cos(int angle) {
		return Math.cos(angle * Math.PI / 180);
	}

	private static int arrayStation5[] = new int[5];

	/**
	 * Returns one array that every call with five arguments refills. Because queued commands keep
	 * array references, passing this to an add* method and calling getArray again before drawAll
	 * changes the earlier command too. The same holds for the other getArray overloads.
	 */
	public static int[] getArray(int a, int b, int c, int d, int e) {
		arrayStation5[0] = a;
		arrayStation5[1] = b;
		arrayStation5[2] = c;
		arrayStation5[3] = d;
		arrayStation5[4] = e;
		return arrayStation5;
	}

	private static int arrayStation4[] = new int[4];

	public static int[] getArray(int a, int b, int c, int d) {
		arrayStation4[0] = a;
		arrayStation4[1] = b;
		arrayStation4[2] = c;
		arrayStation4[3] = d;
		return arrayStation4;
	}

	private static int arrayStation3[] = new int[3];

	public static int[] getArray(int a, int b, int c) {
		arrayStation3[0] = a;
		arrayStation3[1] = b;
		arrayStation3[2] = c;
		return arrayStation3;
	}

	private static int arrayStation2[] = new int[2];

	public static int[] getArray(int a, int b) {
		arrayStation2[0] = a;
		arrayStation2[1] = b;
		return arrayStation2;
	}

	/**
	 * 获取这个时间在那个阶段
	 * 
	 * @param index
	 *            时间
	 * @param times
	 *            每个阶段的每个持续时间
	 * @return
	 */
	public static int getBetweenPhase(int index, int[] times) {
		// Finds which phase a time falls in by subtracting phase lengths: times {10, 20, 30} put
		// 25 in phase 1 and exactly 10 in phase 0. A time past the total returns times.length.
		int i = 0;
		while (i < times.length && index > times[i]) {
			index -= times[i];
			i++;
		}
		return i;
	}

	/**
	 * 获取这个时间在指定阶段的时间
	 * 
	 * @param phase
	 * @param index
	 * @param times
	 * @return
	 */
	public static int getBetweenIndex(int phase, int index, int[] times) {
		// Time elapsed inside the given phase, capped at its length: {10, 20, 30}, phase 1 and
		// time 25 give 15. A phase past the end returns the last phase's length.
		if (phase < times.length) {
			for (int i = 0; i < phase; i++) {
				index -= times[i];
				if (index < 0) {
					return 0;
				}
			}
			return Math.min(index, times[phase]);
		} else {
			return times[times.length - 1];
		}
	}

	public static int getPhaseTimeMax(int phase, int[] times) {
		// Length of a phase, using the last phase for an index past the end.
		return phase >= times.length ? times[times.length - 1] : times[phase];
	}

	/**
	 * Triangle wave with period 4 × indexMax, swinging between indexMax − 2 × floatMax and
	 * indexMax. With indexMax 5 and floatMax 3: index 0 gives −1, 10 gives 5, and 15 gives −5 × 3
	 * / 5 + 5 = 2.
	 */
	public static int getFloatOff(int index, int indexMax, int floatMax) {
		index %= indexMax * 4;
		if (index < indexMax * 2) {
			index -= indexMax * 2;
		} else {
			index = indexMax * 2 - index;
		}
		return (index * floatMax / indexMax) + indexMax;
	}

	/**
	 * Transfer modes by key for drawClipImage; initXfremodes fills key 0 with SCREEN, matching
	 * MODE_SCREEN.
	 */
	private static HashMap<Integer, PorterDuffXfermode> xfermodes = new HashMap<Integer, PorterDuffXfermode>();

	/**
	 * Fills xfermodes with keys 0, 1, … in the order of the modes array; must run before any
	 * command uses a transfer mode key.
	 */
	public static void initXfremodes() {
		PorterDuff.Mode[] modes = { PorterDuff.Mode.SCREEN };
		for (int i = 0; i < modes.length; i++) {
			PorterDuffXfermode pdf = new PorterDuffXfermode(modes[i]);
			xfermodes.put(i, pdf);
		}
	}
}
