/*
 * Each test fills the media store with four titled music songs plus one untitled song and one
 * non-music memo, and groups them into two genres and two playlists. It then opens
 * CategoryActivity with a category code and checks each row's name and count, and the extras a tap
 * sends to RingdroidSelectActivity. The scan normally runs inline; one test holds it back until
 * the screen has been recreated.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private long rock, mixtape;

    /** The media store stand-in, counting the cursors it has handed out that are still open. */
    public static class CountingProvider extends MediaStoreProvider {
	/**
	 * Static so the test can read it after the activity has used the provider; reset before each
	 * test.
	 */
	static int open;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
	    open++;
	    return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
		@Override
		public void close() {
		    // A second close does not count down again.
		    open -= isClosed() ? 0 : 1;
		    super.close();
		}
	    };
	}
    }

    @Before
    public void library() {
	// Registered under the "media" authority, so the app's media store queries reach it.
	Robolectric.setupContentProvider(CountingProvider.class, "media");
	CountingProvider.open = 0;
	long alpha = Media.song("/sdcard/music/a.mp3", "Alpha", "Ann", "First", true);
	long beta = Media.song("/sdcard/music/b.mp3", "Beta", "Ann", "First", true);
	long gamma = Media.song("/sdcard/music/old/c.mp3", "Gamma", "Bob", "Second", true);
	long delta = Media.song("/sdcard/music/old/d.mp3", "Delta", "Bob", "Second", true);
	// neither counts: no title, not music
	Media.song("/sdcard/music/e.mp3", "", "Ann", "First", true);
	Media.song("/sdcard/music/old/memo.amr", "Memo", "Bob", "Second", false);
	// Rock holds alpha, beta and gamma; Mixtape holds beta and gamma.
	rock = Media.group("genres", "Rock", alpha, beta, gamma);
	Media.group("genres", "Jazz", delta);
	mixtape = Media.group("playlists", "Mixtape", beta, gamma);
	Media.group("playlists", "Night", alpha, beta, delta);
	// the scan runs on the calling thread; its result still comes back through the main looper
	ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	// A static flag outlives each test in the same JVM, so it is cleared here.
	CategoryTask.bReady = false;
    }

    private CategoryActivity open(int code) {
	Intent intent = new Intent().putExtra("bundle_category_code", code);
	CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
	// Runs the posted result, so the list is filled before this helper returns.
	ShadowLooper.idleMainLooper();
	return category;
    }

    /**
     * rows are "name:count" in list order; tapped is the row clicked, and rowId and name are what
     * the click must pass on.
     */
    private void check(int code, int tapped, int rowId, String name, String... rows) {
	CategoryActivity category = open(code);
	ListView list = (ListView) category.findViewById(R.id.lv_category);
	assertEquals(Arrays.asList(rows), Media.rows(list, R.id.row_title, R.id.children_number));

	list.performItemClick(list.getChildAt(tapped), tapped, tapped);
	Intent next = shadowOf(category).getNextStartedActivity();
	assertEquals(RingdroidSelectActivity.class.getName(), next.getComponent().getClassName());
	assertEquals(code, next.getIntExtra("bundle_category_code", 0));
	assertEquals(rowId, next.getIntExtra("bundle_row_id", -1));
	assertEquals(name, next.getStringExtra("bundle_row_title"));
    }

    @Test
    public void scannedCategoriesCountMusicWithTitles() {
	// Ann has alpha and beta, Bob gamma and delta: the untitled song and the memo count for
	// nobody. Scanned categories pass row id 0.
	check(41, 1, 0, "Bob", "Ann:2", "Bob:2");
	assertEquals("cursors the scan left open", 0, CountingProvider.open);
	check(42, 0, 0, "First", "First:2", "Second:2");
	// Each folder holds only its own files: two in /sdcard/music and two in /sdcard/music/old.
	check(44, 1, 0, "/sdcard/music/old", "/sdcard/music:2", "/sdcard/music/old:2");
    }

    @Test
    public void genresAndPlaylistsCountTheirMembers() {
	// Rows are sorted by name, so Rock is the second row.
	check(43, 1, (int) rock, "Rock", "Jazz:1", "Rock:3");
	check(45, 0, (int) mixtape, "Mixtape", "Mixtape:2", "Night:3");
    }

    @Test
    public void turningTheScreenDuringTheScanListsOnTheNewScreen() {
	List<Runnable> scans = new ArrayList<Runnable>();
	// Scans are kept rather than run, so the screen can be recreated first.
	ShadowPausedAsyncTask.overrideExecutor(scans::add);
	Intent intent = new Intent().putExtra("bundle_category_code", 41);
	ActivityController<CategoryActivity> screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
	ListView closed = (ListView) screen.get().findViewById(R.id.lv_category);
	screen.recreate();
	// The scans started by both screens run only now, after recreation.
	scans.forEach(Runnable::run);
	ShadowLooper.idleMainLooper();
	// a device has dropped the closed screen's dialogs by now, so a call back to it would crash
	assertNull("the closed screen was called back", closed.getAdapter());
	ListView list = (ListView) screen.get().findViewById(R.id.lv_category);
	assertEquals(Arrays.asList("Ann:2", "Bob:2"), Media.rows(list, R.id.row_title, R.id.children_number));
    }
}
