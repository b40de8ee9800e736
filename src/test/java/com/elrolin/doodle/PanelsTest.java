package com.elrolin.doodle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrolin.doodle.fragment.TextFragment;
import com.elrolin.doodle.view.Action;
import com.elrolin.doodle.view.ColorSeekbar;
import com.elrolin.doodle.view.DrawTextView;
import com.elrolin.doodle.view.DrawView;
import com.elrolin.doodle.view.HVSColorSeekbar;
import com.elrolin.doodle.view.HVSColorSeekbar2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shapes, text and eraser panels of the doodle screen, and the colour bars of its panels. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	private static final int WHITE = 0xffffffff;

	/** The boards over the canvas, as a finger reaches them (board and canvas share coordinates). */
	private static ViewGroup board(MainActivity activity) {
		return (ViewGroup) Doodle.drawView(activity).getParent();
	}

	private static Action last(DrawView drawView) {
		return drawView.actions.get(drawView.actions.size() - 1);
	}

	/** Pixels that differ between two pictures of the canvas, within rows y0..y1. */
	private static int changed(Bitmap before, Bitmap after, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < before.getWidth(); x++) {
				if (before.getPixel(x, y) != after.getPixel(x, y)) {
					n++;
				}
			}
		}
		return n;
	}

	/** The bounds (left, top, right, bottom) of the pixels that differ between two pictures. */
	private static float[] bounds(Bitmap before, Bitmap after) {
		float[] b = {after.getWidth(), after.getHeight(), 0, 0};
		for (int y = 0; y < after.getHeight(); y++) {
			for (int x = 0; x < after.getWidth(); x++) {
				if (before.getPixel(x, y) != after.getPixel(x, y)) {
					b = new float[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x + 1), Math.max(b[3], y + 1)};
				}
			}
		}
		return b;
	}

	/** The text board's frame (drawn grey): its bottom-right corner, where the handle sits. */
	private static int[] corner(Bitmap board) {
		int[] c = {0, 0};
		for (int y = 0; y < board.getHeight(); y++) {
			for (int x = 0; x < board.getWidth(); x++) {
				if (board.getPixel(x, y) == 0xffa0a0a0) {
					c = new int[] {Math.max(c[0], x), Math.max(c[1], y)};
				}
			}
		}
		return c;
	}

	private static int count(Bitmap b, int colour) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) == colour) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void eachShapeDraggedOnTheBoardIsAddedAsAnOutline() {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, R.id.button_pattern);
		int[] shapes = {R.id.rect, R.id.square, R.id.circle, R.id.oval, R.id.triangle, R.id.trapezoid};
		for (int shape : shapes) {
			Doodle.click(activity, shape);
			assertTrue(activity.findViewById(shape).isSelected());
			Bitmap before = Doodle.pixels(drawView);
			Doodle.swipe(board(activity), 80, 70, 240, 170);
			// The shape is laid out as the screen shows it; a tap beside it finishes it.
			Doodle.pixels(activity.getWindow().getDecorView());
			Doodle.tap(board(activity), 20, 60);
			assertTrue(last(drawView) instanceof Action.MyPattern);
			Bitmap after = Doodle.pixels(drawView);
			assertTrue(changed(before, after, 60, 180) > 100);
			assertEquals(WHITE, after.getPixel(160, 120));
		}
		// A circle dragged up and to the left (radius 20 round the middle) is drawn too.
		Doodle.click(activity, R.id.circle);
		Bitmap before = Doodle.pixels(drawView);
		Doodle.swipe(board(activity), 200, 140, 120, 100);
		Doodle.pixels(activity.getWindow().getDecorView());
		Doodle.tap(board(activity), 20, 60);
		assertTrue(changed(before, Doodle.pixels(drawView), 60, 180) > 100);
	}

	@Test
	public void shapeHandleCarriedAQuarterTurnTurnsTheShapeAtItsSize() {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		View screen = activity.getWindow().getDecorView();
		Doodle.click(activity, R.id.button_pattern);
		Doodle.click(activity, R.id.rect);
		Bitmap before = Doodle.pixels(drawView);
		// A rect 200 x 100 round (160, 120); its handle sits on the corner of the frame, 20 px and
		// half the stroke out from the rect's corner.
		Doodle.swipe(board(activity), 60, 70, 260, 170);
		Doodle.pixels(screen);
		int half = drawView.getStrokeWidth() / 2;
		Doodle.carry(board(activity), screen, 160, 120, 280 + half, 190 + half, 90, Math.hypot(120 + half, 70 + half));
		Doodle.tap(board(activity), 20, 400);
		assertTrue(last(drawView) instanceof Action.MyPattern);
		// Now 100 x 200 round the same centre, its outline as wide as the stroke.
		assertArrayEquals(new float[] {110 - half, 20 - half, 210 + half, 220 + half},
				bounds(before, Doodle.pixels(drawView)), 2);
	}

	@Test
	public void textInAFontIsPlacedMovedAndFinishedOnTheCanvas() throws Exception {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, R.id.button_text);
		final TextView text2 = (TextView) activity.findViewById(R.id.text2);
		assertTrue(Doodle.waitFor(() -> text2.getTypeface() != null && text2.getTypeface() != Typeface.DEFAULT));
		Bitmap before = Doodle.pixels(drawView);
		Doodle.click(activity, R.id.text2);
		// The panel closes and the text is typed right on the board.
		assertEquals(View.GONE, activity.findViewById(R.id.fragment).getVisibility());
		((EditText) activity.findViewById(R.id.edittext)).setText("Abc");
		Doodle.idle();
		Doodle.pixels(activity.getWindow().getDecorView());
		// Drag the text 100 px up, then tap beside it to finish.
		Doodle.swipe(board(activity), 160, 210, 160, 110);
		Doodle.tap(board(activity), 310, 390);
		assertTrue(last(drawView) instanceof Action.MyText);
		Bitmap after = Doodle.pixels(drawView);
		assertTrue(changed(before, after, 60, 140) > 100);
		assertEquals(0, changed(before, after, 200, 240));
	}

	/**
	 * DrawTextView asks for its text in a dialog when it has no field on the board to type in
	 * (DoodleView always gives it one, so the app itself types on the board).
	 */
	@Test
	public void textDialogRefusesAnEmptyEntry() {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, R.id.button_text);
		DrawTextView textView = new DrawTextView(activity, null);
		board(activity).addView(textView);
		textView.setOnFinishListener((TextFragment) activity.getFragmentManager().findFragmentByTag("文字"));
		textView.setTextConfig(null, drawView.getColor(), "", drawView);
		Doodle.idle();
		Doodle.pixels(textView);
		Doodle.tap(textView, 160, 235);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_submit).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.dialog_edidtext)).setText("Abc");
		dialog.findViewById(R.id.dialog_submit).performClick();
		Doodle.idle();
		assertFalse(dialog.isShowing());
		assertTrue(drawView.actions.isEmpty());
		// With no field on the board to show the text, the board shows it in the colour.
		assertTrue(count(Doodle.pixels(textView), drawView.getColor()) > 100);
		Doodle.tap(textView, 310, 390);
		assertTrue(last(drawView) instanceof Action.MyText);
	}

	/**
	 * The text's corner handle shows; carried in, it makes the text small; carried round, it turns
	 * a long text (24 wide characters) a quarter turn. A text too long for the screen even at the
	 * least size shows as well.
	 */
	@Test
	public void textHandleShowsSizesAndTurnsALongText() throws Exception {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		View screen = activity.getWindow().getDecorView();
		View textView = activity.findViewById(R.id.drawTextView);
		Doodle.click(activity, R.id.button_text);
		final TextView text2 = (TextView) activity.findViewById(R.id.text2);
		assertTrue(Doodle.waitFor(() -> text2.getTypeface() != null && text2.getTypeface() != Typeface.DEFAULT));
		Doodle.click(activity, R.id.text2);
		EditText field = (EditText) activity.findViewById(R.id.edittext);
		field.setText("测试");
		Doodle.idle();
		Doodle.pixels(screen);
		// The handle, a round button, shows on the frame's bottom-right corner.
		int[] corner = corner(Doodle.pixels(textView));
		assertNotEquals(0, Color.alpha(Doodle.pixels(textView).getPixel(corner[0] + 6, corner[1] + 6)));
		// Carried to 36 px from the text's middle, the handle makes the text 10 px a character. (The
		// finger goes to the text board itself: the typing field, laid over the text, can cover
		// the handle.)
		float cx = textView.getWidth() / 2, cy = textView.getHeight() / 2;
		Doodle.carry(textView, screen, cx, cy, corner[0], corner[1], 0, 36);
		field.setText("测试文字测试文字测试文字测试文字测试文字测试文字");
		Doodle.idle();
		Doodle.pixels(screen);
		corner = corner(Doodle.pixels(textView));
		// At 156 px the long text's size steps (12 px a side) jump past the 10 px the handle asks
		// for; each draw still ends (a hang here is the failure).
		Doodle.carry(textView, screen, cx, cy, corner[0], corner[1], 90, 156);
		assertEquals(90, field.getRotation(), 1);

		// 120 characters are wider than the screen's diagonal even at the least size, 5.
		StringBuilder longer = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			longer.append("测试文字");
		}
		field.setText(longer);
		Doodle.idle();
		Doodle.pixels(screen);
		Doodle.tap(board(activity), 20, 60);
		assertTrue(last(drawView) instanceof Action.MyText);
	}

	@Test
	public void eraserClearsAPenStrokeAndItsBarSetsTheWidth() {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		Doodle.swipe(board(activity), 60, 100, 260, 100);
		assertNotEquals(WHITE, Doodle.pixels(drawView).getPixel(160, 100));

		Doodle.click(activity, R.id.button_eraser);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar1);
		assertEquals(drawView.getStrokeWidth(), bar.getProgress());
		Doodle.tap(bar, bar.getWidth() - 1, bar.getHeight() / 2);
		assertEquals(bar.getMax(), drawView.getStrokeWidth());

		Doodle.swipe(board(activity), 40, 100, 280, 100);
		assertTrue(last(drawView) instanceof Action.MyEraser);
		Bitmap after = Doodle.pixels(drawView);
		for (int x = 80; x <= 240; x += 20) {
			assertEquals(WHITE, after.getPixel(x, 100));
		}
	}

	/** Each bar is dragged from its middle to past one end (hue and value left, saturation right). */
	@Test
	public void colourBarsLetGoWhenTheFingerLiftsAndStopAtTheirEnds() {
		MainActivity activity = Doodle.open(1);
		DrawView drawView = Doodle.drawView(activity);
		Doodle.click(activity, R.id.button_pen);
		// The bars take touches once they have been drawn.
		Doodle.pixels(activity.getWindow().getDecorView());
		ColorSeekbar hue = (ColorSeekbar) activity.findViewById(R.id.mColorSeekbar);
		HVSColorSeekbar saturation = (HVSColorSeekbar) activity.findViewById(R.id.mHVSColorSeekbar);
		HVSColorSeekbar2 value = (HVSColorSeekbar2) activity.findViewById(R.id.mHVSColorSeekbar2);
		View[] bars = {hue, saturation, value};
		int[] ends = {-hue.getWidth(), 2 * saturation.getWidth(), -value.getWidth()};
		for (int i = 0; i < bars.length; i++) {
			int colour = drawView.getColor();
			float y = bars[i].getHeight() / 2;
			Doodle.swipe(bars[i], bars[i].getWidth() / 2, y, ends[i], y);
			assertNotEquals(colour, drawView.getColor());
			assertFalse(bars[i].isPressed());
		}
		assertEquals(1, saturation.getProgress(), 0);
		assertEquals(0, value.getProgress(), 0);
	}

	/** Rotating the screen with a panel open rebuilds the screen; each panel opens again after it. */
	@Test
	public void theScreenIsRebuiltWithEachPanelOpen() {
		int[][] panels = {{1, R.id.button_pen}, {1, R.id.button_pattern}, {1, R.id.button_decals}, {1, R.id.button_text},
				{1, R.id.button_eraser}, {2, R.id.button_xiangao}, {2, R.id.button_buwen}};
		for (int[] panel : panels) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("Doodle_Type", panel[0])).setup();
			Doodle.click(controller.get(), panel[1]);
			MainActivity activity = controller.recreate().get();
			Doodle.idle();
			assertEquals(View.GONE, activity.findViewById(R.id.fragment).getVisibility());
			Doodle.click(activity, panel[1]);
			assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment)).getChildCount());
			Doodle.swipe(board(activity), 60, 100, 260, 100);
		}
	}
}
