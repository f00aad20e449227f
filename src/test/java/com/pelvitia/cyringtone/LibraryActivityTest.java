/*
 * Checks the six library rows, and that row n starts its screen with category code 40 + n: All
 * songs goes straight to RingdroidSelectActivity and the others go to CategoryActivity.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Test
    public void rowsLeadToTheirScreensWithTheirCodes() {
	LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
	ListView list = (ListView) library.findViewById(R.id.lv_library);
	assertEquals(Arrays.asList("All songs", "Artists", "Albums", "Genres", "Folders", "Playlists"),
		Media.rows(list, R.id.row_title));

	for (int position = 0; position < 6; position++) {
	    // Each click's intent is taken off the queue before the next row is clicked.
	    list.performItemClick(list.getChildAt(position), position, position);
	    Intent next = shadowOf(library).getNextStartedActivity();
	    Class<?> screen = position == 0 ? RingdroidSelectActivity.class : CategoryActivity.class;
	    assertEquals(screen.getName(), next.getComponent().getClassName());
	    assertEquals(40 + position, next.getIntExtra("bundle_category_code", 0));
	}
    }
}
