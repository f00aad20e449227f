/*
 * Reads the external MediaStore audio tables on a background thread and publishes three static
 * lists of row maps. The lists hold the artists and the albums that have at least one titled music
 * track, each with its track count, and the directories that hold such tracks, each with its file
 * count. The static flag bReady is false while a scan runs and becomes true once all three lists
 * are assigned. On the UI thread the listener gets CT_OnBegin before the work and CT_OnEnd after
 * it; cancelling the task drops the listener.
 */
package com.pelvitia.cyringtone;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @ClassName: CategoryTask 
 * @Description: collects the artist, album and folder lists in the background
 * 
 */
public class CategoryTask extends AsyncTask<Context, Integer, Long> {

    /**
     * Static, so any later screen can reuse a finished scan; readers check it before using the
     * lists.
     */
    public static boolean bReady = false;
    /**
     * Each map has "artist" (String) and "count" (Integer).
     */
    public static ArrayList<HashMap<String, Object>> mArtistsList;
    public static ArrayList<HashMap<String, Object>> mAlbumsList;
    /**
     * Each map has "directory" and "count". The count is first stored as the String "1" and
     * becomes an Integer once it is incremented, so readers must convert it through toString.
     */
    public static ArrayList<HashMap<String, Object>> mFoldersList;

    public interface Listener {
	public void CT_OnBegin();

	public void CT_OnEnd(boolean bError);

	public void CT_OnCategoryReady();
    }

    private Listener mListener = null;

    public CategoryTask(Listener listener) {
	mListener = listener;
    }

    @Override
    protected Long doInBackground(Context... params) {
	Log.e("CategoryTask", "starting........");
	Context context = params[0];
	// Reset first, so that readers see the data as not ready while the static lists are being
	// replaced.
	bReady = false;

	/* get artists list */
	mArtistsList = new ArrayList<HashMap<String, Object>>();
	StringBuilder localStringBuilder = null;
	String[] colsArtist = new String[] { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Artists.NUMBER_OF_TRACKS, };
	Cursor categoryCursor;
	Cursor cur;

	localStringBuilder = new StringBuilder();
	localStringBuilder.append(MediaStore.Audio.Media.ARTIST + " != ''");
	String whereclause = localStringBuilder.toString();

	// Artists are sorted by ARTIST_KEY. NUMBER_OF_TRACKS is fetched, but the count that is stored
	// is recomputed below.
	categoryCursor = context.getContentResolver().query(
		MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, colsArtist,
		whereclause, null, MediaStore.Audio.Artists.ARTIST_KEY);

	if (categoryCursor != null) {
	    if (categoryCursor.getCount() > 0) {
		categoryCursor.moveToFirst();
		while (!categoryCursor.isAfterLast()) {
		    localStringBuilder = new StringBuilder();
		    localStringBuilder.append(MediaStore.Audio.Media.TITLE + " != ''");
		    localStringBuilder.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
		    // The name is quoted with sqlEscapeString, so names that contain quotes still give a
		    // valid clause. Only titled music tracks are counted: an artist with 5 tracks, 2 of
		    // which are not music, gets a count of 3.
		    localStringBuilder.append(" AND " + MediaStore.Audio.Media.ARTIST + "="
			    + DatabaseUtils.sqlEscapeString(categoryCursor.getString(categoryCursor
				    .getColumnIndex(MediaStore.Audio.Media.ARTIST))));

		    String[] cols = new String[] { MediaStore.Audio.Media._ID,
			    MediaStore.Audio.Media.TITLE, };

		    cur = context.getContentResolver().query(
			    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
			    localStringBuilder.toString(), null, null);

		    // Artists that have no matching track get no row.
		    if (cur != null && cur.getCount() > 0) {
			HashMap<String, Object> pair = new HashMap<String, Object>();
			pair.put("artist", categoryCursor.getString(categoryCursor
				.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			pair.put("count", cur.getCount());
			mArtistsList.add(pair);
		    }
		    if (cur != null) {
			cur.close();
		    }

		    categoryCursor.moveToNext();
		}
	    }
	    categoryCursor.close();
	}
	if (categoryCursor != null) {
	    categoryCursor.close();
	}

	/* get album list */
	mAlbumsList = new ArrayList<HashMap<String, Object>>();
	localStringBuilder = new StringBuilder();
	localStringBuilder.append(MediaStore.Audio.Media.ALBUM + " != ''");

	String[] colsAlbum = new String[] { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS };
	whereclause = localStringBuilder.toString();
	categoryCursor = context.getContentResolver().query(
		MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, colsAlbum,
		whereclause, null, MediaStore.Audio.Albums.ALBUM_KEY);

	if (categoryCursor != null) {
	    if (categoryCursor.getCount() > 0) {
		categoryCursor.moveToFirst();
		while (!categoryCursor.isAfterLast()) {

		    localStringBuilder = new StringBuilder();
		    localStringBuilder.append(MediaStore.Audio.Media.TITLE + " != ''");
		    localStringBuilder.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
		    // Tracks are matched on the album row's _id rather than its name, so two albums that
		    // share a name are counted separately.
		    localStringBuilder.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "="
			    + categoryCursor.getString(categoryCursor.getColumnIndex(MediaStore.Audio.Media._ID)));

		    String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE };

		    cur = context.getContentResolver().query(
			    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
			    localStringBuilder.toString(), null, null);
		    if (cur != null && cur.getCount() > 0) {
			HashMap<String, Object> pair = new HashMap<String, Object>();
			pair.put("album", categoryCursor.getString(categoryCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
			pair.put("count", cur.getCount());
			mAlbumsList.add(pair);
		    }
		    if (cur != null) {
			cur.close();
		    }
		    categoryCursor.moveToNext();
		}
	    }
	    categoryCursor.close();
	}

	if (categoryCursor != null) {
	    categoryCursor.close();
	}

	/* get folder list */
	mFoldersList = new ArrayList<HashMap<String, Object>>();
	String path = null;
	HashMap<String, Object> folder = null;

	localStringBuilder = new StringBuilder();
	localStringBuilder.append(MediaStore.Audio.Media.TITLE + " != ''");
	localStringBuilder.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
	String[] cols = new String[] { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA };
	whereclause = localStringBuilder.toString();

	categoryCursor = context.getContentResolver().query(
		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, whereclause,
		null, null);
	// Each titled music track adds one to the count of its parent directory. Finding the directory
	// is a linear search of the list, so the work grows with tracks times directories.
	if (categoryCursor != null && categoryCursor.getCount() > 0) {
	    categoryCursor.moveToFirst();
	    while (!categoryCursor.isAfterLast()) {
		boolean bAdd = true;

		path = categoryCursor.getString(categoryCursor
			.getColumnIndex(MediaStore.Audio.Media.DATA));
		// Cuts at the last slash, so /sdcard/Music/a.mp3 becomes /sdcard/Music.
		path = path.substring(0, path.lastIndexOf("/"));

		for (int i = 0; i < mFoldersList.size(); i++) {
		    folder = mFoldersList.get(i);
		    if (folder.get("directory").equals(path)) {
			// Going through toString accepts both the first String "1" and the later Integer
			// values.
			int count = Integer.parseInt(folder.get("count")
				.toString());
			count++;
			folder.put("count", count);
			bAdd = false;
			break;
		    }
		}

		if (bAdd) {
		    HashMap<String, Object> pair = new HashMap<String, Object>();
		    pair.put("directory", path);
		    pair.put("count", "1");
		    mFoldersList.add(pair);
		}
		categoryCursor.moveToNext();
	    }
	}

	if (categoryCursor != null) {
	    categoryCursor.close();
	}

	// Set only after all three static lists have been assigned.
	bReady = true;

	// This is the only return, so onPostExecute always computes bError as false.
	return 1L;
    }

    @Override
    protected void onPreExecute() {
	if (mListener != null) {
	    mListener.CT_OnBegin();
	}
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Long result) {
	if (mListener != null) {
	    mListener.CT_OnEnd(!(result == 1));
	}
    }

    @Override
    protected void onCancelled() {
	// Once the task is cancelled, onPostExecute is not called, and with the listener cleared no
	// callback reaches the activity that started the task.
	mListener = null;
    }
}
