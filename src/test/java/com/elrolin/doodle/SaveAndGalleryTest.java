/*
 * Tests SaveAndCustomizationActivity, the title bar and MyGalleryActivity against pictures written
 * with SaveBitmapUtil.saveFile. The save screen gets the picture through the path extra and
 * finishes when that extra is absent. A share entry shows the loding overlay, then hides it and
 * shows a toast whose text differs for a saved file and a missing one. The gallery grid lists the
 * saved picture and opens it in MainActivity, passing the file's URI in the bitmap extra.
 */
package com.elrolin.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.elrolin.doodle.activity.SaveAndCustomizationActivity;
import com.elrolin.doodle.util.SaveBitmapUtil;
import com.elrolin.doodle.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveAndGalleryTest {

	/**
	 * Writes a 60 x 40 solid red picture and returns the path saveFile reports, which the tests
	 * then use as the screen's path extra.
	 */
	private static String savePicture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return SaveBitmapUtil.saveFile(bitmap, "doodle", RuntimeEnvironment.getApplication());
	}

	private static SaveAndCustomizationActivity open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndCustomizationActivity.class);
		// A null path leaves the extra out entirely, which is the case that makes the screen
		// finish.
		if (path != null) {
			intent.putExtra("path", path);
		}
		return Robolectric.buildActivity(SaveAndCustomizationActivity.class, intent).setup().get();
	}

	/** Taps a share entry; returns the toast the share's answer shows, once the overlay has come and gone. */
	private static String share(String path, int entry) throws Exception {
		SaveAndCustomizationActivity activity = open(path);
		View loding = activity.findViewById(R.id.loding);
		activity.findViewById(entry).performClick();
		// The overlay is still visible right after the click, so the share's answer arrives later.
		// waitFor then polls until a toast appears, and by then the overlay is gone.
		assertEquals(View.VISIBLE, loding.getVisibility());
		Doodle.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(View.GONE, loding.getVisibility());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withoutAPathTheScreenFinishes() {
		assertTrue(open(null).isFinishing());
	}

	@Test
	public void sharingASavedPictureSucceeds() throws Exception {
		assertEquals("成功了", share(savePicture(), R.id.linearLayout_wechat_friends));
	}

	@Test
	public void sharingAMissingFileFails() throws Exception {
		// A name inside the save folder that is never written, so the share has no file to send.
		String missing = new File(SaveBitmapUtil.getSaveDir(RuntimeEnvironment.getApplication()), "none.png").getPath();
		assertEquals("失败了", share(missing, R.id.linearLayout_Qzone));
	}

	@Test
	public void goOpensTheStoreLink() throws Exception {
		SaveAndCustomizationActivity activity = open(savePicture());
		activity.findViewById(R.id.go).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://store.example/doodle", next.getDataString());
	}

	@Test
	public void titleBarHomeImageGoesHome() throws Exception {
		SaveAndCustomizationActivity activity = open(savePicture());
		// The right-hand title image starts HomePageActivity and finishes the save screen.
		activity.findViewById(R.id.title_right_iv).performClick();
		assertEquals(HomePageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** A title bar over a screen that has none (the home screen) leaves its buttons alone. */
	@Test
	public void titleBarWithoutAHeadViewIgnoresItsButtons() {
		// Passes when none of these calls throws, even with null listeners and a null drawable.
		TitleBarView bar = new TitleBarView(Robolectric.buildActivity(HomePageActivity.class).setup().get());
		bar.setRightButtonEvent(R.string.app_name, null);
		bar.setLeftTextDrawableAction(R.string.app_name, R.drawable.back_icon, null);
		bar.setLeftTextDrawableAction("返回", null, null);
	}

	@Test
	public void galleryListsSavedPictureAndOpensItForDrawing() throws Exception {
		String path = savePicture();
		MyGalleryActivity gallery = Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridView_gallery);
		// Exactly one item is expected: the picture saved at the start of this test.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The gallery hands over the picture as a file URI of the saved path.
		assertEquals(Uri.fromFile(new File(path)), next.getParcelableExtra("bitmap"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		View canvas = Doodle.drawView(main);
		// A red middle pixel shows that MainActivity loaded the saved picture as its canvas.
		assertEquals(Color.RED, Doodle.pixels(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
	}
}
