/*
 * Lets the user edit the title, artist, album and genre tags of one audio file named by intent
 * extras, then writes them into the file and into its media database row. onCreate reads the
 * extras and calls readId3Tags, which only replaces the default genre. It then shows each old
 * value in a read-only marquee view and in an edit box. The save button starts WriteTagsTask.
 * onPreExecute copies the edit boxes on the UI thread, doInBackground writes the tags with
 * jaudiotagger, and onPostExecute, on success, updates the MediaStore row at mUri and refreshes
 * both sets of views.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelvitia.cyringtone.util.AlwaysMarqueeTextView;
import com.pelvitia.cyringtone.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

public class EditId3Activity extends Activity {

	String mOldFilename;
	String mOldTitle;
	String mOldArtist;
	String mOldAlbum;
	/**
	 * Stays "unknown" when readId3Tags throws or the file has neither an ID3v2 nor an ID3v1 tag.
	 * It is the only field readId3Tags assigns.
	 */
	String mOldGenre = "unknown";

	/**
	 * Points at the save task started by the latest click; onPostExecute clears it and sets it to
	 * null.
	 */
	WeakReference<WriteTagsTask> mWriteTagsTask;
	/**
	 * Content URI string of the file's media row, taken from the "uri" extra; UpdateMp3File parses
	 * it to choose the row to update.
	 */
	String mUri;

	AlwaysMarqueeTextView tv_filename, tv_title, tv_artist, tv_album, tv_genre;
	EditText et_title, et_artist, et_album, et_genre;
	ImageButton bt_save;

	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id3_edit);
		AdsView.createAdWhirl(this);

		Intent upIntent = getIntent();
		mOldFilename = upIntent.getStringExtra("filename");
		mOldTitle = upIntent.getStringExtra("title");
		mOldArtist = upIntent.getStringExtra("artist");
		mOldAlbum = upIntent.getStringExtra("album");
		mUri = upIntent.getStringExtra("uri");

		// Must run before the genre views are filled below, since it replaces the "unknown"
		// default that they display.
		readId3Tags(mOldFilename);

		tv_filename = (AlwaysMarqueeTextView) findViewById(R.id.id3_old_filename);
		tv_title = (AlwaysMarqueeTextView) findViewById(R.id.id3_old_title);
		tv_artist = (AlwaysMarqueeTextView) findViewById(R.id.id3_old_artist);
		tv_album = (AlwaysMarqueeTextView) findViewById(R.id.id3_old_album);
		tv_genre = (AlwaysMarqueeTextView) findViewById(R.id.id3_old_genre);
		et_title = (EditText) findViewById(R.id.et_title);
		et_artist = (EditText) findViewById(R.id.et_artist);
		et_album = (EditText) findViewById(R.id.et_album);
		et_genre = (EditText) findViewById(R.id.et_genre);

		// A field whose extra is absent keeps the layout's default text. Genre is never null here
		// because it starts as "unknown" and is only replaced by a string that was already
		// trimmed.
		if (mOldFilename != null) {
			tv_filename.setText(Util.convertGBK(mOldFilename));
		}
		if (mOldTitle != null) {
			tv_title.setText(Util.convertGBK(mOldTitle));
			et_title.setText(Util.convertGBK(mOldTitle));
		}
		if (mOldArtist != null) {
			tv_artist.setText(Util.convertGBK(mOldArtist));
			et_artist.setText(Util.convertGBK(mOldArtist));
		}
		if (mOldAlbum != null) {
			tv_album.setText(Util.convertGBK(mOldAlbum));
			et_album.setText(Util.convertGBK(mOldAlbum));
		}
		if (mOldGenre != null) {
			tv_genre.setText(Util.convertGBK(mOldGenre));
			et_genre.setText(Util.convertGBK(mOldGenre));
		}

		bt_save = (ImageButton) findViewById(R.id.btn_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click builds and starts a fresh task; AsyncTask.execute must be called on
				// the UI thread, which a click handler is.
				mWriteTagsTask = new WeakReference<WriteTagsTask>(new WriteTagsTask());
				mWriteTagsTask.get().execute();
			}
		});
	}

	/**
	 * Updates, rather than inserts, the existing row at mUri with the new title, artist and album,
	 * so the media database shows the same text that was written into the file. Genre is not
	 * stored.
	 */
	void UpdateMp3File(String file, String title, String artist, String album) {

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);

		MediaStore.Audio.Media.getContentUriForPath(file);
		ContentResolver resolver = getContentResolver();
		resolver.update(Uri.parse(this.mUri), values, null, null);
	}

	/**
	 * Prefers the ID3v2 tag, read through a v2.4 view, and falls back to ID3v1. Only the genre is
	 * kept, trimmed and lower-cased: " Rock " becomes "rock". Any exception is swallowed and
	 * leaves mOldGenre unchanged, for example a missing file or a non-MP3 file failing the MP3File
	 * cast.
	 */
	void readId3Tags(String filename) {

		try {
			File audioFile = new File(filename);

			MP3File audioFileID = (MP3File) AudioFileIO.read(audioFile);
			MP3AudioHeader audioHeader = (MP3AudioHeader) audioFileID
					.getAudioHeader();
			String trackLength = audioHeader.getTrackLengthAsString();

			// ID3v1
			boolean hasv1tag = audioFileID.hasID3v1Tag();
			// ID3v2
			if (audioFileID.hasID3v2Tag()) {
				ID3v24Tag v24tag = audioFileID.getID3v2TagAsv24();

				String title = v24tag.getFirst("TIT2").trim().toLowerCase();
				String artist = v24tag.getFirst("TPE1").trim().toLowerCase();
				String album = v24tag.getFirst("TALB").trim().toLowerCase();
				String genre = v24tag.getFirst("TCON").trim().toLowerCase();
				mOldGenre = genre;
			} else if (hasv1tag) {
				ID3v1Tag v1tag = (ID3v1Tag) audioFileID.getTag();
				String title = v1tag.getFirstTitle().trim().toLowerCase();
				String artist = v1tag.getFirst(FieldKey.ARTIST).trim()
						.toLowerCase();
				String album = v1tag.getFirst(FieldKey.ALBUM).trim()
						.toLowerCase();
				String genre = v1tag.getFirstGenre().trim().toLowerCase();
				mOldGenre = genre;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Runs the tag write off the UI thread while an indeterminate, non-cancelable progress dialog
	 * blocks input. The filePath and new* fields carry values from onPreExecute to the worker and
	 * then to onPostExecute.
	 */
	class WriteTagsTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog;

		/** The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground() */
		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the file, database and views are left as they were, but the dialog is
			// still dismissed and the task reference still cleared.
			if (result) {
				UpdateMp3File(filePath, newSongName, newArtistName, newAlbumName);
				if (newSongName != null) {
					tv_title.setText(newSongName);
					et_title.setText(newSongName);
				}
				if (newArtistName != null) {
					tv_artist.setText(newArtistName);
					et_artist.setText(newArtistName);
				}
				if (newAlbumName != null) {
					tv_album.setText(newAlbumName);
					et_album.setText(newAlbumName);
				}
				if (newGenre != null) {
					tv_genre.setText(newGenre);
					et_genre.setText(newGenre);
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (mWriteTagsTask != null) {
				mWriteTagsTask.clear();
				mWriteTagsTask = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(EditId3Activity.this);
			progressDialog.setTitle(R.string.dialog_write_id3_tags);
			progressDialog.setMessage(getString(R.string.dialog_msg_write_tags));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Values are copied here on the UI thread so that the worker thread never reads the
			// views.
			filePath = mOldFilename;
			newSongName = et_title.getText().toString();
			newArtistName = et_artist.getText().toString();
			newAlbumName = et_album.getText().toString();
			newGenre = et_genre.getText().toString();
		}

		/** The system calls this to perform work in a worker thread and delivers
		 * it the parameters given to AsyncTask.execute() */
		@Override
		protected Boolean doInBackground(Void... voids) {
			return writeId3Tags();
		}

		String filePath;
		String newSongName;
		String newArtistName;
		String newAlbumName;
		String newGenre;

		@SuppressWarnings("deprecation")
		boolean writeId3Tags() {
			try {
				AudioFile f = AudioFileIO.read(new File(filePath));
				Tag tag = f.getTag();
				if (tag == null) {
					tag = new ID3v24Tag();
					tag.addField(FieldKey.TITLE, newSongName);
					tag.addField(FieldKey.ARTIST, newArtistName);
					tag.addField(FieldKey.ALBUM, newAlbumName);
					tag.addField(FieldKey.GENRE, newGenre);
					f.setTag(tag);
					f.commit();
				}
				else {
					tag.setField(FieldKey.TITLE, newSongName);
					tag.setField(FieldKey.ARTIST, newArtistName);
					tag.setField(FieldKey.ALBUM, newAlbumName);
					tag.setField(FieldKey.GENRE, newGenre);
					f.commit();
				}
			}
			catch (Exception ex) {
				return false;
			}
			return true;
		}
	}
}
