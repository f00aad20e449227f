/*
 * Checks that the song picker lists, for each category code, only the titled music of that artist,
 * genre, folder or playlist, or else the ringtones, and that a tap starts the tag editor for the
 * tapped song. The store is filled before each test. open starts the activity from an intent that
 * carries the code, row id and row title. check compares the shown list with the expected
 * title:artist rows.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingdroidSelectActivityTest {
    /**
     * Row ids kept for later use: rock and mixtape serve as category row ids, and alpha gives the
     * uri the editor is expected to receive.
     */
    private long alpha, rock, mixtape;

    @Before
    public void library() {
	ContentResolver resolver = Media.register();
	alpha = Media.song("/sdcard/music/a.mp3", "Alpha", "Ann", "First", true);
	long beta = Media.song("/sdcard/music/b.mp3", "Beta", "Ann", "First", true);
	long gamma = Media.song("/sdcard/music/old/c.mp3", "Gamma", "Bob", "Second", true);
	long delta = Media.song("/sdcard/music/old/d.mp3", "Delta", "Bob", "Second", true);
	// must not show: no title, not music
	long untitled = Media.song("/sdcard/music/e.mp3", "", "Ann", "First", true);
	long memo = Media.song("/sdcard/music/m.amr", "Memo", "Ann", "First", false);
	// Untitled and memo belong to Rock and Mixtape yet are absent from those expected lists, so
	// the filtering holds inside genres and playlists too.
	rock = Media.group("genres", "Rock", alpha, gamma, untitled, memo);
	Media.group("genres", "Jazz", beta);
	mixtape = Media.group("playlists", "Mixtape", beta, delta, memo);
	// Ringtones lie outside /sdcard/music and have no artist, so the folder check leaves them out
	// and their rows end in an empty artist.
	Media.song("/sdcard/media/audio/ringtones/r1.wav", "Ring one", null, null, false);
	Media.song("/sdcard/media/audio/ringtones/r2.wav", "Ring two", null, null, false);
	ContentValues ringtone = new ContentValues();
	ringtone.put("is_ringtone", true);
	resolver.update(Media.SONGS, ringtone, "_data LIKE ?", new String[] { "%.wav" });
    }

    private RingdroidSelectActivity open(int code, long rowId, String rowTitle) {
	Intent intent = new Intent().putExtra("bundle_category_code", code)
		.putExtra("bundle_row_id", (int) rowId).putExtra("bundle_row_title", rowTitle);
	return Robolectric.buildActivity(RingdroidSelectActivity.class, intent).setup().get();
    }

    private void check(int code, long rowId, String rowTitle, String... songs) {
	ListView list = (ListView) open(code, rowId, rowTitle).findViewById(R.id.musiclist);
	assertEquals(Arrays.asList(songs), Media.rows(list, R.id.row_title, R.id.row_artist));
    }

    @Test
    public void eachCategoryListsItsMusicWithTitles() {
	check(40, 0, "", "Alpha:Ann", "Beta:Ann", "Delta:Bob", "Gamma:Bob");
	check(41, 0, "Bob", "Delta:Bob", "Gamma:Bob");
	check(43, rock, "Rock", "Alpha:Ann", "Gamma:Bob");
	// Only a.mp3 and b.mp3 are expected, so files in /sdcard/music/old do not count for this
	// folder.
	check(44, 0, "/sdcard/music", "Alpha:Ann", "Beta:Ann");
	check(45, mixtape, "Mixtape", "Beta:Ann", "Delta:Bob");
	check(47, 0, "", "Ring one:", "Ring two:");
    }

    @Test
    public void tapOpensTheTagEditorForThatSong() {
	RingdroidSelectActivity select = open(41, 0, "Ann");
	assertEquals("Ann", select.getTitle().toString());
	ListView list = (ListView) select.findViewById(R.id.musiclist);
	// Row 0 is Alpha, the first of Ann's songs by title.
	list.performItemClick(list.getChildAt(0), 0, 0);

	Intent edit = shadowOf(select).getNextStartedActivity();
	assertEquals(EditId3Activity.class.getName(), edit.getComponent().getClassName());
	assertEquals("/sdcard/music/a.mp3", edit.getStringExtra("filename"));
	assertEquals("Alpha", edit.getStringExtra("title"));
	assertEquals("Ann", edit.getStringExtra("artist"));
	assertEquals("First", edit.getStringExtra("album"));
	assertEquals(ContentUris.withAppendedId(Media.SONGS, alpha).toString(), edit.getStringExtra("uri"));
    }
}
