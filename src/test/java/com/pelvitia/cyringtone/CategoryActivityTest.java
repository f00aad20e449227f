package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private long rock, mixtape;

    @Before
    public void library() {
	Media.register();
	long alpha = Media.song("/sdcard/music/a.mp3", "Alpha", "Ann", "First", true);
	long beta = Media.song("/sdcard/music/b.mp3", "Beta", "Ann", "First", true);
	long gamma = Media.song("/sdcard/music/old/c.mp3", "Gamma", "Bob", "Second", true);
	long delta = Media.song("/sdcard/music/old/d.mp3", "Delta", "Bob", "Second", true);
	// neither counts: no title, not music
	Media.song("/sdcard/music/e.mp3", "", "Ann", "First", true);
	Media.song("/sdcard/music/old/memo.amr", "Memo", "Bob", "Second", false);
	rock = Media.group("genres", "Rock", alpha, beta, gamma);
	Media.group("genres", "Jazz", delta);
	mixtape = Media.group("playlists", "Mixtape", beta, gamma);
	Media.group("playlists", "Night", alpha, beta, delta);
	// the scan runs on the calling thread; its result still comes back through the main looper
	ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	CategoryTask.bReady = false;
    }

    private CategoryActivity open(int code) {
	Intent intent = new Intent().putExtra("bundle_category_code", code);
	CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
	ShadowLooper.idleMainLooper();
	return category;
    }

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
	check(41, 1, 0, "Bob", "Ann:2", "Bob:2");
	check(42, 0, 0, "First", "First:2", "Second:2");
	check(44, 1, 0, "/sdcard/music/old", "/sdcard/music:2", "/sdcard/music/old:2");
    }

    @Test
    public void genresAndPlaylistsCountTheirMembers() {
	check(43, 1, (int) rock, "Rock", "Jazz:1", "Rock:3");
	check(45, 0, (int) mixtape, "Mixtape", "Mixtape:2", "Night:3");
    }
}
