package com.elrolin.doodle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.doodle.util.BitmapUtil;
import com.elrolin.doodle.util.FillColorUtils;
import com.elrolin.doodle.view.DrawDecalsView;
import com.elrolin.doodle.view.DrawView;
import com.example.finaldesign.sticker.DecalsGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The decals panel (背景, 装饰, 卡通, 线稿, 表情) and the patchwork fill (补纹). */
@RunWith(RobolectricTestRunner.class)
public class DecalsTest {

	private static final int WHITE = 0xffffffff;

	/** Clicks the panel's item showing the asset dir/name, as a user taps its thumbnail. */
	private static void pick(MainActivity activity, String asset) {
		find(activity.getWindow().getDecorView(), "assets://" + asset).performClick();
	}

	private static View find(View v, String path) {
		if (path.equals(v.getTag(R.id.ImagePath)) || path.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), path);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The threads started since the set of threads before was taken. */
	private static List<Thread> startedSince(Set<Thread> before) {
		List<Thread> started = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				started.add(t);
			}
		}
		return started;
	}

	private static Bitmap asset(MainActivity activity, String asset) {
		return BitmapUtil.getImageFromAssetsFile("assets://" + asset, activity);
	}

	private static boolean hasBlack(Bitmap b) {
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) == 0xff000000) {
					return true;
				}
			}
		}
		return false;
	}

	/** The bounds (left, top, right, bottom) of the picture's red pixels. */
	private static float[] redBounds(Bitmap b) {
		float[] r = {b.getWidth(), b.getHeight(), 0, 0};
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) == Color.RED) {
					r = new float[] {Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x + 1), Math.max(r[3], y + 1)};
				}
			}
		}
		return r;
	}

	/**
	 * Patchwork mode with the circle line art on the canvas (centre 160,227, radius 128), the 补纹
	 * panel open and the stripes texture chosen.
	 */
	private static MainActivity circleAndStripes() throws Exception {
		MainActivity activity = Doodle.open(2);
		final DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, R.id.button_xiangao);
		pick(activity, "gantt/gantt_circle.png");
		assertTrue(Doodle.waitFor(() -> hasBlack(Doodle.pixels(drawView))));
		Doodle.click(activity, R.id.button_buwen);
		pick(activity, "grain/grain_stripes.png");
		assertTrue(Doodle.waitFor(() -> drawView.bitmap != null));
		return activity;
	}

	/** MainActivity of the type, the button's panel open and the background asset picked on its 背景 tab. */
	private static MainActivity background(int type, int button, String asset) throws Exception {
		MainActivity activity = Doodle.open(type);
		final DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, button);
		Doodle.click(activity, R.id.rb_bg);
		pick(activity, asset);
		assertTrue(Doodle.waitFor(() -> Doodle.pixels(drawView).getPixel(100, 120) != WHITE));
		return activity;
	}

	@Test
	public void backgroundItemPaintsTheCanvasAndWuClearsIt() throws Exception {
		MainActivity activity = background(1, R.id.button_decals, "bg/1_blue.png");
		final DrawView drawView = Doodle.drawView(activity);
		assertEquals(asset(activity, "bg/1_blue.png").getPixel(48, 48), Doodle.pixels(drawView).getPixel(100, 120));

		pick(activity, "bg/0_wu.png");
		assertTrue(Doodle.waitFor(() -> Doodle.pixels(drawView).getPixel(100, 120) == WHITE));
	}

	@Test
	public void stickerItemAddsAStickerThatFinishStampsIntoTheCanvas() throws Exception {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		final DecalsGroup decalsGroup = (DecalsGroup) activity.findViewById(R.id.decalsGroup);
		Doodle.click(activity, R.id.button_decals);
		pick(activity, "deco/deco_star.png");
		assertTrue(Doodle.waitFor(() -> decalsGroup.getChildCount() == 1));

		decalsGroup.finishALL();
		Doodle.idle();
		// the sticker sits in the middle of the area under the top bar: (128..192, 227..291)
		assertEquals(asset(activity, "deco/deco_star.png").getPixel(32, 32),
				Doodle.pixels(drawView).getPixel(160, 259));
		assertEquals(0, decalsGroup.getChildCount());
	}

	@Test
	public void lineArtItemEmptiesTheCanvasAndShowsItsOutline() throws Exception {
		MainActivity activity = background(2, R.id.button_xiangao, "bg/2_green.png");
		final DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, R.id.rb_gantt);
		pick(activity, "gantt/gantt_circle.png");
		assertTrue(Doodle.waitFor(() -> hasBlack(Doodle.pixels(drawView))));
		assertEquals(WHITE, Doodle.pixels(drawView).getPixel(10, 60));
	}

	@Test
	public void colourThenTapFillsJustTheRegionInsideTheOutline() throws Exception {
		MainActivity activity = circleAndStripes();
		final DrawView drawView = Doodle.drawView(activity);
		// a colour chosen after a texture drops the texture
		Doodle.click(activity, R.id.color_2);
		final int colour = drawView.getColor();

		Doodle.tap(drawView, 160, 227);
		assertTrue(Doodle.waitFor(() -> Doodle.pixels(drawView).getPixel(160, 227) == colour));
		Bitmap pixels = Doodle.pixels(drawView);
		assertEquals(colour, pixels.getPixel(100, 180));
		assertEquals(WHITE, pixels.getPixel(10, 100));
		assertEquals(WHITE, pixels.getPixel(300, 400));
	}

	@Test
	public void reopenedGrainPanelListsEachTextureOnce() throws Exception {
		MainActivity activity = Doodle.open(2);
		Doodle.click(activity, R.id.button_buwen);
		Doodle.click(activity, R.id.button_xiangao);
		Doodle.click(activity, R.id.button_buwen);
		assertEquals(activity.getAssets().list("grain").length,
				((ViewGroup) activity.findViewById(R.id.gantt_lv)).getChildCount());
	}

	/** The user cancels 加载中 and opens 线稿 while the texture still loads. */
	@Test
	public void leavingTheGrainPanelWhileATextureLoads() throws Exception {
		MainActivity activity = Doodle.open(2);
		Doodle.click(activity, R.id.button_buwen);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<Thread> loaders;
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// the texture's file stays busy until the panel is gone
		synchronized (activity.getAssets()) {
			pick(activity, "grain/grain_stripes.png");
			loaders = startedSince(before);
			for (Thread t : loaders) {
				t.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			}
			ShadowDialog.getLatestDialog().cancel();
			Doodle.click(activity, R.id.button_xiangao);
		}
		for (Thread t : loaders) {
			t.join(5000);
		}
		Doodle.idle();
		assertEquals(1, loaders.size());
		assertTrue(crashes.isEmpty());
		assertNull(Doodle.drawView(activity).actionClass);
	}

	/** A region too ragged to follow (over 50000 seeds) is filled as far as found, and 请稍候 closes. */
	@Test
	public void aFillTooRaggedToFollowStopsAndClosesItsDialog() throws Exception {
		MainActivity activity = Doodle.open(2);
		// a white row between two rows of single white pixels
		Bitmap comb = Bitmap.createBitmap(50002, 3, Bitmap.Config.ARGB_8888);
		comb.eraseColor(WHITE);
		for (int x = 1; x < comb.getWidth(); x += 2) {
			comb.setPixel(x, 0, 0xff000000);
			comb.setPixel(x, 2, 0xff000000);
		}
		final Bitmap[] filled = new Bitmap[1];
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		FillColorUtils.fillColorToSameArea(comb, 0xff3366cc, 0, 1, b -> filled[0] = b, activity);
		for (Thread t : startedSince(before)) {
			t.join(60000);
		}
		Doodle.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0xff3366cc, filled[0].getPixel(25000, 1));
	}

	@Test
	public void textureThenTapFillsTheRegionWithTheTexturesPixels() throws Exception {
		MainActivity activity = circleAndStripes();
		final DrawView drawView = Doodle.drawView(activity);
		Doodle.tap(drawView, 160, 227);
		Bitmap texture = asset(activity, "grain/grain_stripes.png");
		assertTrue(Doodle.waitFor(() -> Doodle.pixels(drawView).getPixel(160, 227) != WHITE));
		Bitmap pixels = Doodle.pixels(drawView);
		for (int x = 110; x < 210; x += 7) {
			// the fill marks its pixels in their low bits, so a later fill can replace them
			int expected = (0xff000000 | texture.getPixel(x % 64, 227 % 64)) & ~0xe0e0e | 0x10101;
			assertEquals(Integer.toHexString(expected), Integer.toHexString(pixels.getPixel(x, 227)));
		}
		assertEquals(WHITE, pixels.getPixel(10, 100));
	}

	/**
	 * The sticker board (DrawDecalsView; no panel opens it yet) shows a sticker a third of the
	 * screen wide as it is, and its handle carried a quarter turn turns the sticker at its size.
	 */
	@Test
	@Config(qualifiers = "w360dp")
	public void stickerBoardTurnsAThirdOfTheScreenWideStickerAQuarterTurnAtItsSize() {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		View screen = activity.getWindow().getDecorView();
		DrawDecalsView stickers = (DrawDecalsView) activity.findViewById(R.id.drawDecalsView);
		int[] red = new int[120 * 60];
		Arrays.fill(red, Color.RED);
		stickers.setDecalsConfig(drawView, Bitmap.createBitmap(red, 120, 60, Bitmap.Config.ARGB_8888));
		Doodle.idle();
		Doodle.pixels(screen);
		// 120 x 60 round the board's middle; the handle on its frame's corner, half the stroke out.
		int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2;
		int half = drawView.getStrokeWidth() / 2;
		Doodle.carry(stickers, screen, cx, cy, cx + 60 + half, cy + 30 + half, 90, Math.hypot(60 + half, 30 + half));
		assertArrayEquals(new float[] {cx - 30, cy - 60, cx + 30, cy + 60}, redBounds(Doodle.pixels(stickers)), 2);
	}
}
