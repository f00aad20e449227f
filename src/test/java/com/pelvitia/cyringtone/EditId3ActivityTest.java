/*
 * Each test registers a media store and adds one song row for a file in a temporary folder. It
 * then follows the app's path to the tag editor: the song list with no extras, a tap on its only
 * row, and EditId3Activity built from the intent that tap started. After all four fields are
 * edited and saved, the tests read the file's tags back with jaudiotagger and the media row back
 * through the resolver. Background work runs inline.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class EditId3ActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An MP3 of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    private File mp3(String name) throws Exception {
	File file = folder.newFile(name);
	try (FileOutputStream out = new FileOutputStream(file)) {
	    // Forty frames of 417 bytes make a 16680-byte file; only the first three bytes of each
	    // frame are set, and the rest stay zero.
	    for (int i = 0; i < 40; i++) {
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = (byte) 0x90;
		out.write(frame);
	    }
	}
	return file;
    }

    /** Opens the song from the song list, as a tap there does, edits all four fields and saves. */
    private EditId3Activity save(File file, String oldGenre) throws Exception {
	// Without extras the list shows all music, which here is the single song the test added.
	RingdroidSelectActivity select = Robolectric.setupActivity(RingdroidSelectActivity.class);
	ListView songs = (ListView) select.findViewById(R.id.musiclist);
	songs.performItemClick(songs.getChildAt(0), 0, 0);
	Intent intent = shadowOf(select).getNextStartedActivity();
	EditId3Activity edit = Robolectric.buildActivity(EditId3Activity.class, intent).setup().get();
	// The editor shows the path, title and genre taken from the list's tap and from the file.
	assertEquals(file.getPath(), ((TextView) edit.findViewById(R.id.id3_old_filename)).getText().toString());
	assertEquals("Old title", ((TextView) edit.findViewById(R.id.id3_old_title)).getText().toString());
	assertEquals(oldGenre, ((TextView) edit.findViewById(R.id.id3_old_genre)).getText().toString());

	((EditText) edit.findViewById(R.id.et_title)).setText("New title");
	((EditText) edit.findViewById(R.id.et_artist)).setText("New artist");
	((EditText) edit.findViewById(R.id.et_album)).setText("New album");
	((EditText) edit.findViewById(R.id.et_genre)).setText("Jazz");
	edit.findViewById(R.id.btn_save).performClick();
	// Lets the save's result come back on the main looper before the dialog and the fields are
	// checked.
	ShadowLooper.idleMainLooper();
	assertFalse("progress dialog left up", ShadowProgressDialog.getLatestDialog().isShowing());
	return edit;
    }

    private void editAndSave(File file, String oldGenre) throws Exception {
	EditId3Activity edit = save(file, oldGenre);
	// Read from the file itself, not from the media row.
	Tag tag = AudioFileIO.read(file).getTag();
	assertEquals("New title", tag.getFirst(FieldKey.TITLE));
	assertEquals("New artist", tag.getFirst(FieldKey.ARTIST));
	assertEquals("New album", tag.getFirst(FieldKey.ALBUM));
	assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
	// After a successful save, the shown old title follows the new one.
	assertEquals("New title", ((TextView) edit.findViewById(R.id.id3_old_title)).getText().toString());
    }

    @Test
    public void saveWritesTagsIntoTheFileAndTheMediaRow() throws Exception {
	ContentResolver resolver = Media.register();
	ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	File tagged = mp3("tagged.mp3");
	MP3File mp3 = (MP3File) AudioFileIO.read(tagged);
	ID3v24Tag v24 = new ID3v24Tag();
	v24.setField(FieldKey.TITLE, "Old title");
	// The padded " Rock " genre is expected to show as "rock" in the editor.
	v24.setField(FieldKey.GENRE, " Rock ");
	mp3.setID3v2Tag(v24);
	mp3.commit();
	long id = Media.song(tagged.getPath(), "Old title", "Old artist", "Old album", true);

	editAndSave(tagged, "rock");
	// The media row has taken the new title, artist and album.
	assertEquals("New title:New artist:New album", row(resolver, id));
    }

    private String row(ContentResolver resolver, long id) {
	Cursor row = resolver.query(Uri.withAppendedPath(Media.SONGS, "" + id),
		new String[] { "title", "artist", "album" }, null, null, null);
	row.moveToFirst();
	String values = row.getString(0) + ":" + row.getString(1) + ":" + row.getString(2);
	row.close();
	return values;
    }

    @Test
    public void fileThatCannotBeWrittenKeepsTheOldValues() throws Exception {
	ContentResolver resolver = Media.register();
	ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	// An empty text file, which holds no audio to tag.
	File notes = folder.newFile("notes.txt");
	long id = Media.song(notes.getPath(), "Old title", "Old artist", "Old album", true);

	// No genre can be read from it, so "unknown" is expected.
	EditId3Activity edit = save(notes, "unknown");
	// A failed save leaves the shown title and the media row as they were.
	assertEquals("Old title", ((TextView) edit.findViewById(R.id.id3_old_title)).getText().toString());
	assertEquals("Old title:Old artist:Old album", row(resolver, id));
    }

    @Test
    public void fileWithoutTagsGetsANewTag() throws Exception {
	Media.register();
	ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	// A file with no tag at all; saving must add one that holds all four fields.
	File bare = mp3("bare.mp3");
	Media.song(bare.getPath(), "Old title", "Old artist", "Old album", true);
	editAndSave(bare, "unknown");
    }
}
