/*
 * Feeds one second of known samples to Robolectric's AudioRecord and records it through the home
 * screen's record button. The tests then drive the waveform with touch events and check the
 * seconds shown, the saved WAV file, its media row and the result sent back. Recording runs on a
 * real thread, so record() waits until the whole sound has been read before pressing Stop.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
    /** One second at 44.1 kHz, fed to the microphone: sample i is i % 2000 - 1000. */
    private static final short[] SOUND = new short[44100];
    /**
     * Counts the samples handed out; the record thread writes it and the test thread reads it.
     */
    private final AtomicInteger fed = new AtomicInteger();
    private ContentResolver resolver;
    private MainActivity main;

    @Before
    public void microphone() {
	for (int i = 0; i < SOUND.length; i++) {
	    SOUND[i] = (short) (i % 2000 - 1000);
	}
	ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
	    @Override
	    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		int from = fed.get();
		// Once all 44100 are handed out, every read returns 0, which adds nothing to the
		// recording.
		int count = Math.min(size, SOUND.length - from);
		System.arraycopy(SOUND, from, data, offset, count);
		fed.addAndGet(count);
		return count;
	    }
	});
	resolver = Media.register();
    }

    /** Starts the record screen from the home screen's button and records the whole sound. */
    private RingdroidEditActivity record() throws Exception {
	main = Robolectric.setupActivity(MainActivity.class);
	main.findViewById(R.id.first_record).performClick();
	Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
	RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
	// The record thread reads on its own, so the test polls until the whole second is in.
	while (fed.get() < SOUND.length) {
	    Thread.sleep(5);
	}
	// Stop joins the record thread, so the editor then holds exactly 44100 samples, shown as 0.00
	// to 1.00.
	editor.findViewById(R.id.button_play).performClick();
	ShadowLooper.idleMainLooper();
	return editor;
    }

    private static void touch(View view, long time, int action, float x) {
	// GestureDetector takes its speed from these event times, so spacing them far apart keeps a
	// drag from counting as a fling.
	view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 10, 0));
    }

    /** The text of a view once the next frame is drawn (Robolectric draws none itself). */
    private static String text(Activity activity, int id) {
	// Drawing runs onDraw, which calls waveformDraw and sets the labels.
	activity.findViewById(R.id.waveform).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dragTrimsAndSaveStoresTheSelectionAsARingtone() throws Exception {
	RingdroidEditActivity editor = record();
	View waveform = editor.findViewById(R.id.waveform);
	assertEquals("0.00", text(editor, R.id.tv_starttime));
	assertEquals("1.00", text(editor, R.id.tv_endtime));

	// the start edge is the nearer one: dragged slowly from a quarter to half the width
	int width = waveform.getWidth();
	// At a quarter of the width the touch is at sample 11025, nearer the start at 0 than the end
	// at 44100, so the start edge is taken.
	touch(waveform, 0, MotionEvent.ACTION_DOWN, width / 4);
	// One second apart, the move is slow enough not to fling; half the width is sample 22050.
	touch(waveform, 1000, MotionEvent.ACTION_MOVE, width / 2);
	touch(waveform, 2000, MotionEvent.ACTION_UP, width / 2);
	ShadowLooper.idleMainLooper();
	assertEquals("0.50", text(editor, R.id.tv_starttime));

	editor.findViewById(R.id.save).performClick();
	Cursor row = resolver.query(Media.SONGS, new String[] { "_id", "_data", "is_ringtone", "mime_type" },
		null, null, null);
	assertEquals(1, row.getCount());
	row.moveToFirst();
	assertEquals(1, row.getInt(2));
	assertEquals("audio/wav", row.getString(3));
	ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(row.getString(1)).toPath()))
		.order(ByteOrder.LITTLE_ENDIAN);
	assertEquals("RIFF", new String(wav.array(), 0, 4));
	// Bytes 24 to 27 hold the sample rate and 40 to 43 the data size, and the samples begin at 44.
	assertEquals(44100, wav.getInt(24));
	short[] saved = new short[wav.getInt(40) / 2];
	((ByteBuffer) wav.position(44)).asShortBuffer().get(saved);
	// The saved samples are exactly the second half of the sound.
	assertArrayEquals(Arrays.copyOfRange(SOUND, 22050, 44100), saved);

	assertTrue(editor.isFinishing());
	Intent result = shadowOf(editor).getResultIntent();
	assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	// The result's data is the inserted row's uri.
	assertEquals(Media.SONGS + "/" + row.getLong(0), result.getDataString());
	row.close();
	// the home screen passes the result on
	shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_OK, result);
	assertEquals(result, shadowOf(main).getResultIntent());
    }

    @Test
    public void flingSendsTheEdgeToTheClipsEndAndAnEmptySelectionIsNotSaved() throws Exception {
	RingdroidEditActivity editor = record();
	View waveform = editor.findViewById(R.id.waveform);
	int width = waveform.getWidth();

	// the end edge, taken at three quarters and flung to the right
	touch(waveform, 0, MotionEvent.ACTION_DOWN, width * 3 / 4);
	ShadowLooper.idleMainLooper();
	// At three quarters, sample 33075 is nearer the end, which jumps there on the touch.
	assertEquals("0.75", text(editor, R.id.tv_endtime));
	touch(waveform, 10, MotionEvent.ACTION_MOVE, width * 3 / 4 + 20);
	// Twenty pixels in ten milliseconds is a fling to the right, which sends the end to the last
	// sample.
	touch(waveform, 20, MotionEvent.ACTION_UP, width * 3 / 4 + 40);
	ShadowLooper.idleMainLooper();
	assertEquals("1.00", text(editor, R.id.tv_endtime));

	// the start edge flung to the right stops at the end edge
	touch(waveform, 100, MotionEvent.ACTION_DOWN, 0);
	touch(waveform, 110, MotionEvent.ACTION_MOVE, 20);
	touch(waveform, 120, MotionEvent.ACTION_UP, 40);
	ShadowLooper.idleMainLooper();
	assertEquals("1.00", text(editor, R.id.tv_starttime));

	editor.findViewById(R.id.save).performClick();
	assertEquals(editor.getString(R.string.too_small_error), ShadowToast.getTextOfLatestToast());
	// Nothing was inserted, so the media store holds no songs.
	assertEquals(0, resolver.query(Media.SONGS, null, null, null, null).getCount());
	assertFalse(editor.isFinishing());
    }
}
