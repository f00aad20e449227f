/*
 * Shows one category of the device's music library as a list of names, each with a member count,
 * and opens RingdroidSelectActivity for the row that is tapped. The category comes from the
 * integer extra bundle_category_code. Artist, album and folder rows come from the static lists
 * filled by CategoryTask. If no scan has finished yet, onCreate shows a progress dialog and starts
 * one, and CT_OnEnd then copies the lists and builds the list view; otherwise the cached lists are
 * used at once. Genre and playlist rows come from MediaStore cursors, and setViewValue fills in
 * each row's count with a further query.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelvitia.cyringtone.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends Activity implements
	AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder,
	CategoryTask.Listener {

    private ListView mCategoryListView;
    private SimpleCursorAdapter mCategoryListAdapter;
    /**
     * Read from the intent in initList: 41 artists, 42 albums, 43 genres, 44 folders, 45
     * playlists. onItemClick and setViewValue branch on the same values.
     */
    private int mCategoryCode;
    /**
     * Used first to build a where clause and then for the window-title suffix; once initList
     * finishes, it holds the suffix.
     */
    private StringBuilder mTextBuilder;
    private SimpleAdapter mCategoryListArtistAdapter;
    private SimpleAdapter mCategoryListAlbumAdapter;
    private SimpleAdapter mCategoryListFolderAdapter;
    private ArrayList<HashMap<String, Object>> mArtistsList;
    private ArrayList<HashMap<String, Object>> mAlbumsList;
    private ArrayList<HashMap<String, Object>> mFoldersList;
    private String mPressedPlaylistName;
    private TextView title;

    /**
     * Non-null only when this activity started the scan itself, which is the case onDestroy
     * cancels.
     */
    private CategoryTask mCategoryTask = null;

    /**
     * Passed to showDialog and dismissDialog; onCreateDialog builds the dialog for this id.
     */
    private final int DIALOG_PROGRESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.category);
	AdsView.createAdWhirl(this);
	title = (TextView) findViewById(R.id.title);
	mCategoryListView = (ListView) findViewById(R.id.lv_category);
	mCategoryListView.setOnItemClickListener(this);

	/* if data are not ready, scan them */
	if (!CategoryTask.bReady) {
	    // The dialog stays up until CT_OnEnd dismisses it. The activity acts as the task's
	    // listener and is also passed in as the Context for its queries.
	    showDialog(DIALOG_PROGRESS);
	    mCategoryTask = new CategoryTask(this);
	    mCategoryTask.execute(this);
	} else {
	    // These fields point at the same list objects as the static fields. A later scan assigns
	    // new lists to the statics, but these fields keep the old ones until they are reassigned.
	    mArtistsList = CategoryTask.mArtistsList;
	    mAlbumsList = CategoryTask.mAlbumsList;
	    mFoldersList = CategoryTask.mFoldersList;
	    initList();
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	Log.e("CategoryActivity", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	// A scan still running reports to the screen that replaces this one, not to this one.
	if (mCategoryTask != null) {
	    mCategoryTask.cancel(false);
	}
	super.onDestroy();
    }

    protected void initList() {

	// When the intent carries no extras, nothing is built and the list view is left without an
	// adapter.
	Bundle localBundle = getIntent().getExtras();
	if (localBundle != null) {
	    mCategoryCode = localBundle.getInt("bundle_category_code", 40);
	    Log.e("CategoryActivity", "category is: " + mCategoryCode);
	    Cursor localCursor = null;
	    String artists = getResources().getString(R.string.menu_artists);

	    /* artists */
	    if (this.mCategoryCode == 41) {
		title.setText(Util.convertGBK(artists));
		String[] arrayOfString = { "artist", "count" };
		mTextBuilder = new StringBuilder(" -> Artists");

		// Each row map supplies "artist" to row_title and "count" to children_number. For example,
		// {artist: X, count: 3} shows X and 3. The binder passes both values through convertGBK
		// and returns true, so SimpleAdapter does no binding of its own.
		mCategoryListArtistAdapter = new SimpleAdapter(this,
			mArtistsList, R.layout.category_row, arrayOfString,
			new int[] { R.id.row_title, R.id.children_number });

		mCategoryListArtistAdapter
			.setViewBinder(new SimpleAdapter.ViewBinder() {
			    public boolean setViewValue(View view, Object data,
				    String textRepresentation) {
				TextView textView = (TextView) view;
				textView.setText(Util
					.convertGBK(textRepresentation));
				return true;
			    }
			});

		mCategoryListArtistAdapter.notifyDataSetChanged();
	    }

	    /* albums */
	    if (this.mCategoryCode == 42) {
		title.setText(Util.convertGBK(getString(R.string.menu_albums)));
		String[] arrayOfString = { "album", "count" };
		mTextBuilder = new StringBuilder(" -> Albums");
		mCategoryListAlbumAdapter = new SimpleAdapter(this, mAlbumsList,
			R.layout.category_row, arrayOfString, new int[] {
			    R.id.row_title, R.id.children_number });

		mCategoryListAlbumAdapter
			.setViewBinder(new SimpleAdapter.ViewBinder() {
			    public boolean setViewValue(View view, Object data,
				    String textRepresentation) {
				TextView textView = (TextView) view;
				textView.setText(Util
					.convertGBK(textRepresentation));
				return true;
			    }
			});

		mCategoryListAlbumAdapter.notifyDataSetChanged();
	    }

	    /* genres */
	    if (this.mCategoryCode == 43) {
		title.setText(Util.convertGBK(getString(R.string.menu_genres)));
		mTextBuilder = new StringBuilder();
		// Genres with an empty name are skipped and the rows are sorted by name. The _id column is
		// mapped to children_number so that setViewValue can replace it with the member count.
		mTextBuilder.append("name != ''");
		String whereclause = mTextBuilder.toString();
		String[] cols = { "_id", "name" };

		localCursor = managedQuery(
			MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, cols,
			whereclause, null, "name");
		String[] arrayOfString = { "name", "_id" };
		mTextBuilder = new StringBuilder(" -> Genres");
		mCategoryListAdapter = new SimpleCursorAdapter(this,
			R.layout.category_row, localCursor, arrayOfString,
			new int[] { R.id.row_title, R.id.children_number });
		mCategoryListAdapter.setViewBinder(this);
		mCategoryListAdapter.notifyDataSetChanged();
	    }

	    /* folders */
	    if (this.mCategoryCode == 44) {
		// The folder path itself is shown as the row title, with the number of music files
		// directly in that directory as the count.
		title.setText(Util.convertGBK(getString(R.string.menu_folder)));
		String[] arrayOfString = { "directory", "count" };
		mTextBuilder = new StringBuilder(" -> Folders");
		mCategoryListFolderAdapter = new SimpleAdapter(this,
			mFoldersList, R.layout.category_row, arrayOfString,
			new int[] { R.id.row_title, R.id.children_number });

		mCategoryListFolderAdapter
			.setViewBinder(new SimpleAdapter.ViewBinder() {
			    public boolean setViewValue(View view, Object data,
				    String textRepresentation) {
				TextView textView = (TextView) view;
				textView.setText(Util
					.convertGBK(textRepresentation));
				return true;
			    }
			});

		mCategoryListFolderAdapter.notifyDataSetChanged();

	    }

	    /* playlists */
	    if (this.mCategoryCode == 45) {
		title
			.setText(Util
				.convertGBK(getString(R.string.menu_playlist)));
		mTextBuilder = new StringBuilder();
		mTextBuilder.append("name != ''");
		String where = mTextBuilder.toString();
		String[] cols = { "_id", "name" };
		// Built the same way as the genre query, but against the playlists table.
		localCursor = managedQuery(
			MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
			where, null, "name");
		String[] arrayOfString = { "name", "_id" };
		mTextBuilder = new StringBuilder(" -> Playlists");
		mCategoryListAdapter = new SimpleCursorAdapter(this,
			R.layout.category_row, localCursor, arrayOfString,
			new int[] { R.id.row_title, R.id.children_number });
		mCategoryListAdapter.setViewBinder(this);
		mCategoryListAdapter.notifyDataSetChanged();
	    }
	    // Sets the window title to the suffix chosen above, e.g. " -> Albums" for code 42.
	    setTitle(Util.convertGBK(mTextBuilder.toString()));
	    if (localCursor != null) {
		startManagingCursor(localCursor);
	    }
	    // Codes 43 and 45 both fall through to the cursor adapter built in their branch.
	    if (this.mCategoryCode == 41) {
		mCategoryListView.setAdapter(mCategoryListArtistAdapter);
	    } else if (this.mCategoryCode == 42) {
		mCategoryListView.setAdapter(mCategoryListAlbumAdapter);
	    } else if (this.mCategoryCode == 44) {
		mCategoryListView.setAdapter(mCategoryListFolderAdapter);
	    } else {
		mCategoryListView.setAdapter(mCategoryListAdapter);
	    }
	}
    }

    public void onItemClick(AdapterView<?> parent, View view,
	    int position, long id) {

	int rowID;
	String rowStr;

	// For the categories backed by lists, the position indexes the same list the adapter shows,
	// and rowID stays 0. For genres and playlists, the adapter's cursor is moved to the position,
	// and its column 0 (_id) and column 1 (name) become the row id and title.
	if (this.mCategoryCode == 41) {
	    rowID = 0;
	    rowStr = mArtistsList.get(position).get("artist").toString();
	} else if (this.mCategoryCode == 42) {
	    rowID = 0;
	    rowStr = mAlbumsList.get(position).get("album").toString();
	} else if (this.mCategoryCode == 44) {
	    rowID = 0;
	    rowStr = mFoldersList.get(position).get("directory").toString();
	} else {
	    rowID = ((Cursor) mCategoryListAdapter.getItem(position)).getInt(0);
	    rowStr = ((Cursor) mCategoryListAdapter.getItem(position))
		    .getString(1);
	}

	/* before start RingdroidSelectActivity */
	Intent localIntent = new Intent(this, RingdroidSelectActivity.class);
	// The next screen receives the category code, the row id (a genre or playlist id, or 0) and
	// the row's displayed name.
	localIntent.putExtra("bundle_category_code",
		mCategoryCode);
	localIntent.putExtra("bundle_row_id", rowID);
	localIntent
		.putExtra("bundle_row_title", rowStr);

	startActivity(localIntent);
    }

    /**
     * For the _id column it runs one query per bound row against that genre's or playlist's
     * members and shows the row count, or 0 when the query returns null. The name column is shown
     * through convertGBK. Returning false leaves binding of any other column to the adapter.
     */
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

	TextView text = (TextView) view;
	// Projection for the member queries below; only the row count of their result is used.
	String[] cols = new String[] { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM };
	int categorycode = this.mCategoryCode;

	/* for genres, show the member count and the genre's name */
	if (categorycode == 43) {

	    // Looked up by name on every call, because the adapter calls this method once for each
	    // mapped column of each row.
	    int i = cursor.getColumnIndex(BaseColumns._ID);

	    if (i == columnIndex) {
		StringBuilder localStringBuilder = new StringBuilder();
		Uri localUri = MediaStore.Audio.Genres.Members.getContentUri(
			"external", cursor.getInt(i));

		Cursor localCursor = getContentResolver().query(localUri, cols,
			localStringBuilder.toString(), null, null);
		int count = 0;
		if (localCursor != null)
		    count = localCursor.getCount();
		text.setText(Util.convertGBK(String.valueOf(count)));
		if (localCursor != null) {
		    localCursor.close();
		    // Called after close on a cursor that is no longer used.
		    localCursor.deactivate();
		}
		return true;
	    }
	    i = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
	    if (i == columnIndex) {
		text.setText(Util.convertGBK(cursor.getString(i)));
		return true;
	    }
	} else if (categorycode == 45) {
	    int i = cursor.getColumnIndex(BaseColumns._ID);
	    if (i == columnIndex) {
		StringBuilder localStringBuilder = new StringBuilder();
		Uri localUri = MediaStore.Audio.Playlists.Members
			.getContentUri("external", cursor.getInt(i));

		Cursor localCursor = getContentResolver().query(localUri, cols,
			localStringBuilder.toString(), null, null);
		int count = 0;

		if (localCursor != null) {
		    count = localCursor.getCount();
		}
		text.setText(Util.convertGBK(String.valueOf(count)));
		if (localCursor != null) {
		    localCursor.close();
		    localCursor.deactivate();
		}
		return true;
	    }
	    i = cursor
		    .getColumnIndex(MediaStore.Audio.Playlists.NAME);
	    if (i == columnIndex) {
		text.setText(Util.convertGBK(cursor.getString(i)));
		return true;
	    }
	}

	return false;
    }

    /**
     * Nothing to do, because onCreate has already shown the dialog before the task starts.
     */
    @Override
    public void CT_OnBegin() {
    }

    @Override
    public void CT_OnCategoryReady() {
    }

    @Override
    public void CT_OnEnd(boolean bError) {
	// Runs on the UI thread after the scan finishes. bError is not read; the static lists are
	// taken as complete.
	dismissDialog(DIALOG_PROGRESS);
	mArtistsList = CategoryTask.mArtistsList;
	mAlbumsList = CategoryTask.mAlbumsList;
	mFoldersList = CategoryTask.mFoldersList;
	initList();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;

	switch (id) {
	case DIALOG_PROGRESS:
	    // ProgressDialog.show builds the dialog and displays it. Returning it lets the activity
	    // manage the dialog under DIALOG_PROGRESS, so dismissDialog can find it later. The third
	    // argument makes the progress indeterminate.
	    dialog = ProgressDialog.show(CategoryActivity.this, "Category",
		    "Reading data...", true);
	    break;

	default:
	    break;
	}

	return dialog;
    }
}
