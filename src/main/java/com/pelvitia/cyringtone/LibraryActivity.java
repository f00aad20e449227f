/*
 * Shows a fixed six-row menu (all songs, artists, albums, genres, folders, playlists) and opens a
 * browsing screen for the tapped row. Each row is a HashMap in mLibraryList. SimpleAdapter binds
 * the "image" and "key_row_title" keys to the row layout's image and title views. onCreate
 * attaches the adapter to the still-empty list first, then fills it and notifies. Position 0 opens
 * RingdroidSelectActivity with code 40, and positions 1 to 5 open CategoryActivity with codes 41
 * to 45.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryActivity extends Activity {

	private   Context      mContext;
	/**
	 * Set to 0 in onCreate and read nowhere in this class.
	 */
	private   int          screenWidth;

	ListView   			mLibraryListView;
	SimpleAdapter      	mLibraryListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		AdsView.createAdWhirl(LibraryActivity.this);
		mContext      = this;
		screenWidth   = 0;

		mLibraryListView   = (ListView) findViewById(R.id.lv_library);
		// The adapter reads mLibraryList itself, so rows added later appear after
		// notifyDataSetChanged. The list is created with the instance, before onCreate runs, even
		// though it is declared at the end of the class.
		mLibraryListAdapter = new SimpleAdapter(this, mLibraryList, R.layout.library_row,
				new String[] { "image", "key_row_title" }, new int[] {R.id.list_img, R.id.row_title});
		mLibraryListView.setAdapter(mLibraryListAdapter);
		mLibraryListView.setOnItemClickListener(OnItemClickListener);
		// Adds six rows on each call, so it must run only once per activity; a second call would
		// duplicate the menu.
		populateLibraryListView();

	}
	/**
	 * Row order fixes the click positions: moving a row here requires moving its category code in
	 * the click listener too.
	 */
	private void populateLibraryListView() {
		//First Row
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.grid_music);
		map1.put("key_row_title", getText(R.string.allsong));
		mLibraryList.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("image", R.drawable.grid_artist);
		map2.put("key_row_title", getText(R.string.artists));
		mLibraryList.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("image", R.drawable.grid_albums);
		map3.put("key_row_title", getText(R.string.albums));
		mLibraryList.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("image", R.drawable.grid_genre);
		map4.put("key_row_title", getText(R.string.genres));
		mLibraryList.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("image", R.drawable.grid_folder);
		map5.put("key_row_title", getText(R.string.folders));
		mLibraryList.add(map5);

		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("image", R.drawable.grid_playlist);
		map6.put("key_row_title", getText(R.string.playlists));
		mLibraryList.add(map6);

		// Tells the ListView to re-read the list now that the six rows exist.
		mLibraryListAdapter.notifyDataSetChanged();
	}
	AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Positions at or beyond the list size are ignored, so only the six built rows react
			// to taps.
			int rowCount = mLibraryList.size();
			if (position < rowCount) {
				if(position==0){
					Intent launchSelectActivityIntent = new Intent(mContext, RingdroidSelectActivity.class);
					// The all-songs row goes straight to the song list with an empty row title.
					// The other rows open a category screen: tapping "Albums" at position 2 sends
					// code 42.
					launchSelectActivityIntent.putExtra("bundle_category_code", 40);
					launchSelectActivityIntent.putExtra("bundle_row_title", "");
					mContext.startActivity(launchSelectActivityIntent);
				}
				if(position==1){
					Intent launchCategoryActivityIntent = new Intent(mContext, CategoryActivity.class);
					launchCategoryActivityIntent.putExtra("bundle_category_code", 41);
					mContext.startActivity(launchCategoryActivityIntent);
				}
				if(position==2){
					Intent launchCategoryActivityIntent = new Intent(mContext, CategoryActivity.class);
					launchCategoryActivityIntent.putExtra("bundle_category_code", 42);
					mContext.startActivity(launchCategoryActivityIntent);
				}
				if(position==3){
					Intent launchCategoryActivityIntent = new Intent(mContext, CategoryActivity.class);
					launchCategoryActivityIntent.putExtra("bundle_category_code", 43);
					mContext.startActivity(launchCategoryActivityIntent);
				}
				if(position==4){
					Intent launchCategoryActivityIntent = new Intent(mContext, CategoryActivity.class);
					launchCategoryActivityIntent.putExtra("bundle_category_code", 44);
					mContext.startActivity(launchCategoryActivityIntent);
				}
				if(position==5){
					Intent launchCategoryActivityIntent = new Intent(mContext, CategoryActivity.class);
					launchCategoryActivityIntent.putExtra("bundle_category_code", 45);
					mContext.startActivity(launchCategoryActivityIntent);
				}
			}
		}
	};
	private int pictureIndex = 0;
	//*********************************************************Library************************************************
	final ArrayList<HashMap<String, Object>> mLibraryList = new ArrayList<HashMap<String, Object>>();
}
