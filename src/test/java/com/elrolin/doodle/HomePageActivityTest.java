/*
 * Checks that each home-screen entry opens its screen. Every click builds a fresh HomePageActivity
 * and reads the next started intent from its shadow. tuyawanou opens MainActivity with Doodle_Type
 * 1, pinbuwanou passes Doodle_Type 2, and wodehualang opens MyGalleryActivity.
 */
package com.elrolin.doodle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	private Intent click(int id) {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void eachEntryStartsItsScreen() {
		Intent doodle = click(R.id.tuyawanou);
		assertEquals(MainActivity.class.getName(), doodle.getComponent().getClassName());
		assertEquals(1, doodle.getIntExtra("Doodle_Type", 0));
		assertEquals(2, click(R.id.pinbuwanou).getIntExtra("Doodle_Type", 0));
		assertEquals(MyGalleryActivity.class.getName(), click(R.id.wodehualang).getComponent().getClassName());
	}
}
