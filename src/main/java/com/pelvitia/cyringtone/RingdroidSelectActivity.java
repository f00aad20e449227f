/*
 * Builds one media store query from the category code and from the tapped row's title and id. The
 * query keeps music with a title and then adds an artist or album match, swaps to a genre's or
 * playlist's members table, or asks for ringtones instead. Folder rows are filtered after the
 * query. Each song becomes a map in mSongsList, shown by a SimpleAdapter whose binder converts the
 * text with Util.convertGBK, and a tap sends that map's fields and the song's content uri to
 * EditId3Activity.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelvitia.cyringtone.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the songs of what was tapped, chosen by the "bundle_category_code" extra: 40 all music,
 * 41 an artist's, 42 an album's, 43 a genre's, 44 a folder's, 45 a playlist's, 47 the own
 * ringtones. A tap opens EditId3Activity for that song.
 */
public class RingdroidSelectActivity extends Activity implements
	AdapterView.OnItemClickListener {

    /**
     * Each map holds id, title, artist, album and filename; its index matches the list position
     * that onItemClick gets.
     */
    private ArrayList<HashMap<String, Object>> mSongsList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.media_select);
	AdsView.createAdWhirl(this);

	Intent intent = getIntent();
	// Without the extra, all music is listed.
	int categoryCode = intent.getIntExtra("bundle_category_code", 40);
	String rowTitle = intent.getStringExtra("bundle_row_title");
	// Read as an int and widened to long; 0 when missing.
	long rowId = intent.getIntExtra("bundle_row_id", 0);
	setTitle(Util.convertGBK(rowTitle));

	// The same rules as CategoryTask's counts: music with a non-empty title.
	Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	String idColumn = MediaStore.Audio.Media._ID;
	String where = MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
	String[] args = null;
	if (categoryCode == 41) {
	    where += " AND " + MediaStore.Audio.Media.ARTIST + "=?";
	    // Matched against the raw title from the extra, not the converted one shown.
	    args = new String[] { rowTitle };
	} else if (categoryCode == 42) {
	    where += " AND " + MediaStore.Audio.Media.ALBUM + "=?";
	    args = new String[] { rowTitle };
	} else if (categoryCode == 43) {
	    // Members tables give the song's id in their audio id column, which becomes column 0
	    // below.
	    uri = MediaStore.Audio.Genres.Members.getContentUri("external", rowId);
	    idColumn = MediaStore.Audio.Genres.Members.AUDIO_ID;
	} else if (categoryCode == 45) {
	    uri = MediaStore.Audio.Playlists.Members.getContentUri("external", rowId);
	    idColumn = MediaStore.Audio.Playlists.Members.AUDIO_ID;
	} else if (categoryCode == 47) {
	    where = MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.IS_RINGTONE + "=1";
	}

	// Columns are read by index below, so their order matters.
	String[] cols = new String[] { idColumn, MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.DATA };
	Cursor cursor = getContentResolver().query(uri, cols, where, args,
		MediaStore.Audio.Media.TITLE);
	if (cursor != null) {
	    while (cursor.moveToNext()) {
		String path = cursor.getString(4);
		// A folder holds the files directly in it, as CategoryTask counts them.
		if (categoryCode == 44 && !path.substring(0, path.lastIndexOf("/")).equals(rowTitle)) {
		    continue;
		}
		HashMap<String, Object> song = new HashMap<String, Object>();
		song.put("id", cursor.getLong(0));
		song.put("title", cursor.getString(1));
		song.put("artist", cursor.getString(2));
		song.put("album", cursor.getString(3));
		song.put("filename", path);
		mSongsList.add(song);
	    }
	    cursor.close();
	}

	SimpleAdapter adapter = new SimpleAdapter(this, mSongsList, R.layout.media_select_row,
		new String[] { "title", "artist" }, new int[] { R.id.row_title, R.id.row_artist });
	adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
	    public boolean setViewValue(View view, Object data, String textRepresentation) {
		((TextView) view).setText(Util.convertGBK(textRepresentation));
		// Returning true stops SimpleAdapter from setting the unconverted text itself.
		return true;
	    }
	});
	ListView listView = (ListView) findViewById(R.id.musiclist);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	HashMap<String, Object> song = mSongsList.get(position);
	Intent intent = new Intent(this, EditId3Activity.class);
	intent.putExtra("filename", (String) song.get("filename"));
	intent.putExtra("title", (String) song.get("title"));
	intent.putExtra("artist", (String) song.get("artist"));
	intent.putExtra("album", (String) song.get("album"));
	// Built on the media table for every category, from the song id kept under "id".
	intent.putExtra("uri", ContentUris.withAppendedId(
		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (Long) song.get("id")).toString());
	startActivity(intent);
    }
}
