/*
 * Drives MainActivity's new-canvas popup and save button under Robolectric, then judges the result
 * by the DrawView's action list, sampled canvas pixels and the files in SaveBitmapUtil's save
 * directory. Helpers write a solid picture file, make one stroke, tap a popup item by searching
 * every window the window manager holds, and test the canvas for white. The tests cover emptying
 * the canvas with and without strokes, picking and cropping a background photo, saving through the
 * button and through the new-canvas dialog, and a save that cannot be written.
 */
package com.elrolin.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elrolin.doodle.activity.SaveAndCustomizationActivity;
import com.elrolin.doodle.util.SaveBitmapUtil;
import com.elrolin.doodle.view.DrawView;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewCanvasAndSaveTest {

	/** A solid picture written to the file. */
	private static File picture(File file, int color, Bitmap.CompressFormat format) throws Exception {
		// FileOutputStream needs the folder to exist, so any missing parents are made first.
		file.getParentFile().mkdirs();
		// The 80 x 60 bitmap is one colour throughout, so any pixel read back after decoding or
		// scaling should be that colour. JPEG only comes close, which is why the crop test checks
		// ranges rather than an exact value.
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return file;
	}

	/**
	 * Used when a test needs a drawing to exist. The assertion ensures the swipe recorded at least
	 * one action before the caller goes on.
	 */
	private static DrawView stroke(MainActivity main) {
		DrawView drawView = Doodle.drawView(main);
		Doodle.swipe(drawView, 40, 80, 260, 160);
		assertTrue(drawView.actions.size() > 0);
		return drawView;
	}

	/** Taps an item of the new-canvas menu, the popup the bottom bar's new button shows. */
	private static void menu(MainActivity main, int item) {
		// The popup lives in its own window, outside the activity's view tree, so it is found by
		// walking every view the window manager holds.
		Doodle.click(main, R.id.button_new);
		ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
		for (View window : windows.getViews()) {
			View button = window.findViewById(item);
			// isShown skips a matching id in a window that is present but hidden, so only the
			// visible popup's item is tapped.
			if (button != null && button.isShown()) {
				button.performClick();
				// Lets the work posted by the click run before the caller checks the canvas or
				// dialogs.
				Doodle.idle();
				return;
			}
		}
		// Reached only when no window holds a visible view with the item's id.
		throw new AssertionError("new-canvas menu not shown");
	}

	/**
	 * Samples every fourth pixel in each direction, so a 320 x 240 view is judged on 80 x 60 =
	 * 4800 pixels.
	 */
	private static boolean blank(View view) {
		Bitmap bitmap = Doodle.pixels(view);
		for (int x = 0; x < bitmap.getWidth(); x += 4) {
			for (int y = 0; y < bitmap.getHeight(); y += 4) {
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					return false;
				}
			}
		}
		return true;
	}

	private static File[] saved(Activity activity) {
		File[] files = SaveBitmapUtil.getSaveDir(activity).listFiles();
		// listFiles gives null when the folder is missing or is not a folder, so those cases count
		// as no saved files.
		return files == null ? new File[0] : files;
	}

	private static AlertDialog newCanvasDialog(MainActivity main) {
		// A stroke has to exist first, because with an empty canvas the huabu item clears at once
		// and shows no dialog (see the first test).
		stroke(main);
		menu(main, R.id.huabu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void newCanvasEmptiesAtOnceWithoutStrokesAndAsksWithStrokes() throws Exception {
		File photo = picture(new File(Environment.getExternalStorageDirectory(), "bg.png"), Color.BLUE, Bitmap.CompressFormat.PNG);
		// The photo is passed as the intent's data with Doodle_Type 1, so the canvas opens with a
		// blue background and is not blank.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("Doodle_Type", 1).setData(Uri.fromFile(photo))).setup().get();
		DrawView drawView = Doodle.drawView(main);
		assertFalse(blank(drawView));
		// No strokes yet, so huabu empties the canvas (background included) without asking.
		menu(main, R.id.huabu);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(blank(drawView));

		AlertDialog dialog = newCanvasDialog(main);
		// The neutral button throws the drawing away. No actions remain, the canvas is white and
		// nothing is written to the save folder.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Doodle.idle();
		assertEquals(0, drawView.actions.size());
		assertTrue(blank(drawView));
		assertEquals(0, saved(main).length);
	}

	@Test
	public void photoFromPickerIsCroppedIntoCanvasBackground() throws Exception {
		File photo = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"cat.png"), Color.BLUE, Bitmap.CompressFormat.PNG);
		MainActivity main = Doodle.open(1);
		menu(main, R.id.tupian);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is asked for at most one photo, and the result comes back under request code
		// 213.
		assertEquals(1, pick.intent.getIntExtra("key_max", 0));
		assertEquals(213, pick.requestCode);

		// the picker lists the picture and returns the tapped one's path
		PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
		// The picker's list is the first child of its content frame.
		ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		int position = -1;
		// Keeps the last matching row; position stays -1 if the photo is not listed, which the
		// next assertion rejects.
		for (int i = 0; i < list.getCount(); i++) {
			if (photo.getAbsolutePath().equals(list.getItemAtPosition(i))) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		list.performItemClick(list.getChildAt(position), position, position);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(photo.getAbsolutePath(), picked.getStringExtra("photoPhath"));

		// MainActivity asks the system's crop activity to crop the picked file
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());

		// the crop activity's part: write the cropped picture where the request says, answer OK
		Uri output = crop.intent.getParcelableExtra("output");
		File out = new File(output.getPath());
		// Records whether the folder is new so that cleanup removes only what the test itself
		// created.
		boolean madeDir = !out.getParentFile().exists();
		try {
			// The crop is red while the source photo is blue, so a red canvas middle proves the
			// cropped file was loaded, not the original.
			picture(out, Color.RED, Bitmap.CompressFormat.JPEG);
			shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
					new Intent(output.toString()).putExtras(new Bundle()));
			Doodle.idle();
		} finally {
			out.delete();
			if (madeDir) {
				out.getParentFile().delete();
			}
		}
		DrawView drawView = Doodle.drawView(main);
		Bitmap shown = Doodle.pixels(drawView);
		int middle = shown.getPixel(drawView.getWidth() / 2, drawView.getHeight() / 2);
		// Because of JPEG loss, red only needs to exceed 200, with green and blue under 60.
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
	}

	@Test
	public void saveWritesTheCanvasAndOpensTheSaveScreen() throws Exception {
		MainActivity main = Doodle.open(1);
		DrawView drawView = stroke(main);
		Bitmap shown = Doodle.pixels(drawView);
		// With a stroke on the canvas, save writes a file and starts SaveAndCustomizationActivity
		// instead of showing a toast.
		Doodle.click(main, R.id.img_save);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SaveAndCustomizationActivity.class.getName(), next.getComponent().getClassName());
		String path = next.getStringExtra("path");
		// The path extra has to be the single file now in the save folder.
		assertEquals(saved(main)[0].getAbsolutePath(), path);
		Bitmap file = BitmapFactory.decodeFile(path);
		assertEquals(drawView.getWidth(), file.getWidth());
		assertEquals(drawView.getHeight(), file.getHeight());
		// The file matches the view's size and pixels exactly, and the drawing stays on screen
		// after saving.
		assertTrue(file.sameAs(shown));
		assertFalse(blank(drawView));
	}

	@Test
	public void saveOnEmptyCanvasOnlyToasts() {
		MainActivity main = Doodle.open(1);
		// With no actions, save only shows the empty-canvas toast. No file is written, no screen
		// is started and MainActivity stays open.
		Doodle.click(main, R.id.img_save);
		assertEquals("无内容可保存", ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved(main).length);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void failedSaveInNewCanvasDialogKeepsTheDrawing() throws Exception {
		MainActivity main = Doodle.open(1);
		// a plain file where the pictures folder should be, so the picture cannot be written
		File dir = SaveBitmapUtil.getSaveDir(main);
		// Removes the real save folder so that a plain file can take its place. createNewFile
		// returning true confirms that nothing else holds that path.
		dir.delete();
		assertTrue(dir.createNewFile());
		AlertDialog dialog = newCanvasDialog(main);
		DrawView drawView = Doodle.drawView(main);
		// Snapshot taken before the save attempt, so it can be compared after the failure.
		Bitmap shown = Doodle.pixels(drawView);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Doodle.idle();

		assertEquals("保存失败,请检查储存设备", ShadowToast.getTextOfLatestToast());
		// The single action is the stroke from newCanvasDialog. The failed save leaves it in place
		// and the pixels unchanged.
		assertEquals(1, drawView.actions.size());
		assertTrue(shown.sameAs(Doodle.pixels(drawView)));
	}

	@Test
	public void saveInNewCanvasDialogSavesThenEmpties() throws Exception {
		MainActivity main = Doodle.open(1);
		AlertDialog dialog = newCanvasDialog(main);
		// Captured before the positive button empties the canvas, so the saved file can be
		// compared against it.
		Bitmap shown = Doodle.pixels(Doodle.drawView(main));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Doodle.idle();

		assertEquals(1, saved(main).length);
		assertTrue(BitmapFactory.decodeFile(saved(main)[0].getPath()).sameAs(shown));
		// After a successful save the canvas is emptied, and unlike the save button no save screen
		// is started.
		assertEquals(0, Doodle.drawView(main).actions.size());
		assertTrue(blank(Doodle.drawView(main)));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
