/*
 * Writes song, genre and playlist rows into the media store provider through the app's content
 * resolver, using the raw column names the provider takes. It also reads back the text a ListView
 * shows, so a test can fill a library and check a screen in a few lines.
 */
package com.pelvitia.cyringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test help: the media store stand-in filled as a device's scanner and player would fill it. */
class Media {
    static final Uri SONGS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    static ContentResolver register() {
	// Registers the provider under "media", the authority the media store uris use.
	Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static long song(String path, String title, String artist, String album, boolean music) {
	ContentValues values = new ContentValues();
	values.put("_data", path);
	values.put("title", title);
	values.put("artist", artist);
	values.put("album", album);
	values.put("is_music", music);
	// The new row's id is the last segment of the uri that insert returns.
	return ContentUris.parseId(resolver().insert(SONGS, values));
    }

    /** A genre or playlist (table "genres" or "playlists") holding the given songs. */
    static long group(String table, String name, long... songs) {
	ContentValues values = new ContentValues();
	values.put("name", name);
	// The group's uri comes from the insert and gets "/members" appended for each song.
	Uri uri = resolver().insert(Uri.parse("content://media/external/audio/" + table), values);
	for (long song : songs) {
	    values = new ContentValues();
	    values.put("audio_id", song);
	    resolver().insert(Uri.withAppendedPath(uri, "members"), values);
	}
	return ContentUris.parseId(uri);
    }

    /** The text of the given view in each row the list shows, joined with ":" per row. */
    static List<String> rows(ListView list, int... ids) {
	List<String> rows = new ArrayList<String>();
	// Only rows the list has laid out as children are read, not every adapter item.
	for (int i = 0; i < list.getChildCount(); i++) {
	    List<CharSequence> texts = new ArrayList<CharSequence>();
	    for (int id : ids) {
		texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText());
	    }
	    rows.add(String.join(":", texts));
	}
	return rows;
    }

    private static ContentResolver resolver() {
	return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
