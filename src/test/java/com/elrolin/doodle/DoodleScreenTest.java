/*
 * Robolectric tests that drive MainActivity in type 1 the way a user would, through the shared
 * Doodle helpers. They check DrawView's action list, its index and its drawn pixels. Pixel checks
 * draw views into bitmaps, so the assertions follow what the screen shows. The
 * clear-while-flattening test coordinates with a background draw through two latches and a sleep
 * before idling the main looper again.
 */
package com.elrolin.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.elrolin.doodle.util.SaveBitmapUtil;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.DoodleView;
import com.elrolin.doodle.view.DrawView;
import com.elrolin.doodle.view.OldAction;
import com.example.finaldesign.sticker.DecalsGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The doodle screen: strokes with the six pens, colour and width, undo/redo, clear, back, bars, stickers. */
@RunWith(RobolectricTestRunner.class)
public class DoodleScreenTest {

	private MainActivity activity;
	private DrawView drawView;
	private DecalsGroup group;
	/**
	 * Solid red, so one pixel shows whether the sticker covers a point.
	 */
	private Bitmap sticker;

	/**
	 * Runs before every test, so each test gets a fresh activity, its drawView and DecalsGroup,
	 * and a 40×40 red bitmap.
	 */
	@Before
	public void open() {
		activity = Doodle.open(1);
		drawView = Doodle.drawView(activity);
		group = (DecalsGroup) activity.findViewById(R.id.decalsGroup);
		sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		sticker.eraseColor(Color.RED);
	}

	/** Pixels of the canvas's column x that are not white. */
	private int inkInColumn(int x) {
		// Draws the canvas again on each call, so the count covers all strokes made so far. It is
		// used to compare stroke thickness.
		Bitmap b = Doodle.pixels(drawView);
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			if (b.getPixel(x, y) != Color.WHITE) {
				n++;
			}
		}
		return n;
	}

	private void assertBoardIsWhite() {
		Bitmap white = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		// sameAs compares size, config and every pixel, so any ink, sticker or background fails
		// it.
		assertTrue(white.sameAs(Doodle.pixels(drawView)));
	}

	/** A red sticker in the middle of the drawing area (below the top bar); returns its centre. */
	private int[] addSticker() {
		group.addStickerBitmap(sticker);
		Doodle.idle();
		// The centre uses doodle_top's height as the start Y against which addStickerBitmap
		// centres. With a 40×40 sticker, the sticker's centre lands on this point.
		int top = activity.findViewById(R.id.doodle_top).getHeight();
		return new int[] {group.getWidth() / 2, top + (group.getHeight() - top) / 2};
	}

	private boolean back() {
		// Calls onKeyDown directly, so the return value tells whether the activity consumed BACK.
		boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Doodle.idle();
		return handled;
	}

	@Test
	public void swipeDrawsAStroke() {
		Bitmap before = Doodle.pixels(drawView);
		// One swipe (DOWN, ten MOVEs, UP) must produce exactly one action.
		Doodle.swipe(drawView, 40, 80, 260, 160);
		assertEquals(1, drawView.actions.size());
		assertFalse(before.sameAs(Doodle.pixels(drawView)));
	}

	@Test
	public void eachPenDrawsWithItsOwnAction() {
		Doodle.click(activity, R.id.button_pen);
		int[] pens = {R.id.pencil, R.id.crayon, R.id.marker, R.id.fluorescent, R.id.writing_brush, R.id.chalk};
		// pens and actions are parallel arrays: pen i must produce an action of exactly class
		// actions[i].
		Class<?>[] actions = {Action.MyPath2.class, Action.MyCrayon2.class, Action.MyMark.class,
				Action.MyPathFluorescent2.class, Action.MyWritingBrush2.class, Action.MyChalk2.class};
		for (int i = 0; i < pens.length; i++) {
			Bitmap before = Doodle.pixels(drawView);
			Doodle.click(activity, pens[i]);
			assertTrue(activity.findViewById(pens[i]).isSelected());
			// Each stroke sits 20 pixels lower, so it adds ink that the before image lacks.
			Doodle.swipe(drawView, 30, 70 + i * 20, 290, 80 + i * 20);
			assertEquals(i + 1, drawView.actions.size());
			// assertSame on the class rejects subclasses as well as other classes.
			assertSame(actions[i], drawView.actions.get(i).getClass());
			assertFalse(before.sameAs(Doodle.pixels(drawView)));
		}
	}

	/**
	 * The brush stamp comes from the drawable cache: a second stroke with the same brush must still
	 * draw. The old stroke classes (OldAction) take their stamp the same way.
	 */
	@Test
	public void aBrushDrawsAgainAfterItsFirstStroke() {
		Doodle.swipe(drawView, 40, 80, 260, 80);
		Bitmap before = Doodle.pixels(drawView);
		// The second stroke with the same default brush must still change pixels.
		Doodle.swipe(drawView, 40, 140, 260, 140);
		assertEquals(2, drawView.actions.size());
		assertSame(Action.MyPath2.class, drawView.actions.get(1).getClass());
		assertFalse(before.sameAs(Doodle.pixels(drawView)));

		for (int i = 0; i < 2; i++) {
			// Building OldAction.MyPath2 twice passes as long as neither constructor throws.
			new OldAction.MyPath2(40, 80, 20, Color.BLACK, activity.getResources(), drawView.getWidth(), drawView.getHeight());
		}
	}

	@Test
	public void swatchAndWidthBarSetTheNextStroke() {
		Doodle.click(activity, R.id.button_pen);
		View bar = activity.findViewById(R.id.width_sb);
		// Tapping at x=1 moves the bar near its minimum, and the later tap at width-1 moves it
		// near its maximum.
		Doodle.tap(bar, 1, bar.getHeight() / 2);
		int thin = drawView.getStrokeWidth();
		Doodle.swipe(drawView, 20, 70, 300, 70);
		int thinInk = inkInColumn(160);

		int colour = drawView.getColor();
		Doodle.click(activity, R.id.color_6);
		assertNotEquals(colour, drawView.getColor());
		Doodle.tap(bar, bar.getWidth() - 1, bar.getHeight() / 2);
		assertTrue(drawView.getStrokeWidth() > thin * 5);
		Doodle.swipe(drawView, 20, 140, 300, 140);
		// The ink in column 160 minus the thin stroke's share is the wide stroke's share, which
		// must be more than five times the thin one.
		assertTrue(inkInColumn(160) - thinInk > thinInk * 5);
		int ink = Doodle.pixels(drawView).getPixel(160, 140);
		int want = drawView.getColor();
		// The pixel at the wide stroke's centre passes if each channel is within 24 of the chosen
		// colour.
		assertTrue(Math.abs(Color.red(ink) - Color.red(want)) < 24 && Math.abs(Color.green(ink) - Color.green(want)) < 24
				&& Math.abs(Color.blue(ink) - Color.blue(want)) < 24);
	}

	/** A listener that has unregistered is dropped; the width bar still reaches the others. */
	@Test
	public void widthBarSkipsAListenerThatHasUnregistered() {
		// heard[n] counts the width changes listener n receives. Listener 0 reports itself
		// unregistered.
		final int[] heard = new int[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			drawView.addOnDrawViewColorChangeListener(new DrawView.OnDrawViewColorOrStrokeWidthChangeListener() {
				@Override
				public boolean isUnRegister() {
					return n == 0;
				}

				@Override
				public void onDrawViewColorChange(int color) {
				}

				@Override
				public void onDrawViewStrokeWidthChange(int width) {
					heard[n]++;
				}
			});
		}
		Doodle.click(activity, R.id.button_pen);
		View bar = activity.findViewById(R.id.width_sb);
		Doodle.tap(bar, bar.getWidth() - 1, bar.getHeight() / 2);
		// Listener 0 must never be called, while listener 1 still receives the change.
		assertEquals(0, heard[0]);
		assertTrue(heard[1] > 0);
	}

	@Test
	public void previousAndNextUndoAndRedo() {
		View previous = activity.findViewById(R.id.img_previous), next = activity.findViewById(R.id.img_next);
		Doodle.swipe(drawView, 40, 80, 260, 80);
		Bitmap one = Doodle.pixels(drawView);
		Doodle.swipe(drawView, 40, 140, 260, 140);
		Bitmap two = Doodle.pixels(drawView);
		// isSelected on these buttons shows whether undo or redo is possible: after two strokes,
		// only undo is.
		assertTrue(previous.isSelected());
		assertFalse(next.isSelected());

		Doodle.click(activity, R.id.img_previous);
		// One undo from two actions leaves index 1, and the pixels must equal the snapshot taken
		// after the first stroke.
		assertEquals(1, drawView.index);
		assertTrue(one.sameAs(Doodle.pixels(drawView)));
		assertTrue(previous.isSelected());
		assertTrue(next.isSelected());

		Doodle.click(activity, R.id.img_previous);
		// A second undo reaches index 0, where previous turns unselected.
		assertFalse(previous.isSelected());

		Doodle.click(activity, R.id.img_next);
		Doodle.click(activity, R.id.img_next);
		// Two redos bring index back to 2 and the exact two-stroke image, with redo unselected
		// again.
		assertEquals(2, drawView.index);
		assertTrue(two.sameAs(Doodle.pixels(drawView)));
		assertTrue(previous.isSelected());
		assertFalse(next.isSelected());
	}

	@Test
	public void emptyAsksThenClears() {
		Doodle.swipe(drawView, 40, 80, 260, 160);
		Doodle.click(activity, R.id.button_empty);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The clear waits for confirmation: the dialog is showing and the stroke is still there
		// until the positive button is pressed.
		assertEquals(1, drawView.actions.size());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Doodle.idle();
		assertTrue(drawView.actions.isEmpty());
		assertBoardIsWhite();
	}

	/**
	 * Past maxIndex steps the cache thread flattens the oldest into the cache. A clear while it is
	 * drawing them must leave the board empty. The first step holds the thread in its draw until
	 * the clear is done (or for a second).
	 */
	@Test
	public void emptyWhileOldStepsAreFlattenedLeavesTheBoardEmpty() throws Exception {
		// flattening signals that the background draw has started, and cleared lets that draw
		// finish after the clear.
		final CountDownLatch flattening = new CountDownLatch(1), cleared = new CountDownLatch(1);
		drawView.addAction(new Action.MyImage(160, 200, sticker) {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				super.draw(canvas, paint);
				// Blocks only on a thread without a Looper, so the main thread, which has one,
				// never waits here.
				if (Looper.myLooper() == null) {
					flattening.countDown();
					try {
						cleared.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		// maxIndex strokes on top of the image take the step count past the limit, which makes the
		// image the oldest step.
		for (int i = 0; i < DrawView.maxIndex; i++) {
			Doodle.swipe(drawView, 30, 70 + i * 20, 290, 80 + i * 20);
		}
		// Fails if the background draw does not start within five seconds.
		assertTrue(flattening.await(5, TimeUnit.SECONDS));
		Doodle.click(activity, R.id.button_empty);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Doodle.idle();
		// The thread is released only after the clear. The sleep and the second idle let any late
		// result reach the board before the checks.
		cleared.countDown();
		Thread.sleep(300);
		Doodle.idle();
		assertTrue(drawView.actions.isEmpty());
		assertBoardIsWhite();
	}

	@Test
	public void backClosesAnOpenPanelThenAsksBeforeLeaving() {
		Doodle.swipe(drawView, 40, 80, 260, 160);
		Doodle.click(activity, R.id.button_pen);
		assertTrue(back());
		// The first BACK, with the pen panel open, only hides the fragment and shows no dialog.
		assertEquals(View.GONE, activity.findViewById(R.id.fragment).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());

		assertTrue(back());
		// The second BACK asks before leaving: a dialog shows and the activity is not finishing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	/** 保存 in the exit dialog when the picture cannot be written: the user is told and the canvas stays. */
	@Test
	public void exitDialogSaveThatFailsKeepsTheCanvas() throws Exception {
		// the pictures folder is taken by a file, so the picture cannot be written
		File dir = SaveBitmapUtil.getSaveDir(activity);
		// delete succeeds on an empty folder, and the || lets the test go on when no folder
		// existed.
		assertTrue(dir.delete() || !dir.exists());
		// A plain file now sits at the directory's path, so saveFile's write fails.
		assertTrue(dir.createNewFile());
		Doodle.swipe(drawView, 40, 80, 260, 160);
		assertTrue(back());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Doodle.idle();
		// The failed save shows this toast, and the activity and its one stroke stay.
		assertEquals("保存失败,请检查储存设备", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(1, drawView.actions.size());
	}

	@Test
	public void tapOnTheCanvasHidesAndShowsTheBars() {
		DoodleView doodleView = (DoodleView) activity.findViewById(R.id.doodleView);
		Doodle.tap(drawView, 150, 150);
		// Each tap toggles emphasize, and neither tap adds an action.
		assertTrue(doodleView.isEmphasize());
		Doodle.tap(drawView, 150, 150);
		assertFalse(doodleView.isEmphasize());
		assertTrue(drawView.actions.isEmpty());
	}

	@Test
	public void finishAllStampsAStickerOntoTheCanvas() {
		int[] centre = addSticker();
		int x = centre[0], y = centre[1];
		// Before finishALL the sticker exists only in the group, so the canvas itself is white at
		// the sticker's centre.
		assertEquals(Color.WHITE, Doodle.pixels(drawView).getPixel(x, y));

		group.finishALL();
		Doodle.idle();
		assertEquals(0, group.getChildCount());
		assertEquals(1, drawView.actions.size());
		assertSame(Action.MyImage.class, drawView.actions.get(0).getClass());
		// After finishALL there is exactly one MyImage action, and the canvas is red where the
		// sticker was.
		assertEquals(Color.RED, Doodle.pixels(drawView).getPixel(x, y));
	}

	@Test
	public void dragMovesAStickerAndATouchBesideItDraws() {
		int[] centre = addSticker();
		int x = centre[0], y = centre[1];
		View window = activity.getWindow().getDecorView();

		// The swipe starts on the sticker, so the sticker takes the whole gesture and moves by
		// 60,60 without drawing a stroke.
		Doodle.swipe(window, x, y, x + 60, y + 60);
		assertTrue(drawView.actions.isEmpty());
		Bitmap screen = Doodle.pixels(window);
		assertEquals(Color.RED, screen.getPixel(x + 60, y + 60));
		// The old centre is 60 pixels from the new one on each axis, beyond the sticker's
		// half-size of 20, so it shows white.
		assertEquals(Color.WHITE, screen.getPixel(x, y));

		// This swipe starts outside the sticker: hit() refuses the DOWN and the touch reaches the
		// canvas as a stroke.
		Doodle.swipe(window, 30, 70, 200, 90);
		assertEquals(1, drawView.actions.size());
	}
}
