/*
 * Recording runs on its own thread, which reads the microphone into a growing array while
 * mRecording stays true. Stop clears the flag, joins that thread and only then hands the finished
 * samples to the WaveformView and selects all of them. From then on the view's touch and fling
 * callbacks move mStart and mEnd, and each redraw calls back waveformDraw to show both edges in
 * seconds. Save writes the samples from mStart up to mEnd as a WAV file and registers that file in
 * the media store as a ringtone.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Records from the microphone until Stop, shows the recording on its waveform with the whole
 * clip selected, lets a touch move the nearer edge of the selection, and saves the selection as a
 * WAV ringtone. The result is RESULT_OK with the new media row's uri.
 */
public class RingdroidEditActivity extends Activity implements WaveformListener {
    /**
     * Used for recording, for the WAV header and for the seconds shown: sample 22050 shows as
     * "0.50".
     */
    private static final int SAMPLE_RATE = 44100;

    private WaveformView mWaveformView;
    private TextView mStartText, mEndText;
    private Button mStopButton, mSaveButton;

    private AudioRecord mRecorder;
    private Thread mRecordThread;
    /**
     * Volatile so the record thread sees the false that stopRecording writes on the UI thread, and
     * leaves its loop.
     */
    private volatile boolean mRecording;

    /** The recording, 16-bit mono, and the selection in samples. */
    private short[] mSamples = new short[0];
    /**
     * mEnd is exclusive; the touch and fling methods keep 0 <= mStart <= mEnd <= mSamples.length.
     */
    private int mStart, mEnd;
    /** Which edge of the selection a touch holds. */
    private boolean mTouchingStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.editor);
	AdsView.createAdWhirl(this);

	mWaveformView = (WaveformView) findViewById(R.id.waveform);
	mWaveformView.setListener(this);
	mStartText = (TextView) findViewById(R.id.tv_starttime);
	mEndText = (TextView) findViewById(R.id.tv_endtime);
	mStopButton = (Button) findViewById(R.id.button_play);
	mStopButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		stopRecording();
	    }
	});
	mSaveButton = (Button) findViewById(R.id.save);
	mSaveButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		onSave();
	    }
	});
	startRecording();
    }

    @Override
    protected void onDestroy() {
	// Once Stop was pressed the thread has ended and the recorder is released, so only a running
	// recording is stopped here.
	if (mRecording) {
	    stopRecording();
	}
	super.onDestroy();
    }

    private void startRecording() {
	// The size is in bytes and never below 4096; the read buffer below holds half as many shorts.
	final int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
	mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	mRecorder.startRecording();
	mRecording = true;
	mRecordThread = new Thread() {
	    public void run() {
		short[] buffer = new short[bufferSize / 2];
		// Starts with room for one second and grows as needed.
		short[] samples = new short[SAMPLE_RATE];
		int count = 0;
		while (mRecording) {
		    int read = mRecorder.read(buffer, 0, buffer.length);
		    // A read of zero or less adds nothing.
		    if (read > 0) {
			// Grows to twice what is needed: 44000 kept plus 2048 read gives room for 92096.
			if (count + read > samples.length) {
			    samples = Arrays.copyOf(samples, 2 * (count + read));
			}
			System.arraycopy(buffer, 0, samples, count, read);
			count += read;
		    }
		}
		// Trimmed to what was read, and set only after the loop ends.
		mSamples = Arrays.copyOf(samples, count);
	    }
	};
	mRecordThread.start();
    }

    private void stopRecording() {
	mRecording = false;
	try {
	    // Waits for the last read and for mSamples to be set; reading it any earlier would give
	    // the empty array.
	    mRecordThread.join();
	} catch (InterruptedException e) {
	}
	// The recorder is stopped only after the thread has left its read loop.
	mRecorder.stop();
	mRecorder.release();
	mStopButton.setEnabled(false);
	mSaveButton.setEnabled(true);
	mWaveformView.setSamples(mSamples);
	mStart = 0;
	// The whole clip starts out selected.
	mEnd = mSamples.length;
	mWaveformView.setSelection(mStart, mEnd);
    }

    public void waveformTouchStart(float x) {
	int pos = mWaveformView.sampleAt(x);
	// The nearer edge wins and a tie goes to the start: with 0 to 44100 selected, a touch at 11025
	// takes the start.
	mTouchingStart = Math.abs(pos - mStart) <= Math.abs(pos - mEnd);
	// The chosen edge jumps to the finger at once.
	waveformTouchMove(x);
    }

    public void waveformTouchMove(float x) {
	int pos = mWaveformView.sampleAt(x);
	if (mTouchingStart) {
	    // Each edge stops at the other, so the selection can shrink to empty but never turn round.
	    mStart = Math.min(pos, mEnd);
	} else {
	    mEnd = Math.max(pos, mStart);
	}
	mWaveformView.setSelection(mStart, mEnd);
    }

    public void waveformTouchEnd() {
	// The edge is let go: only a new touch takes one again.
    }

    public void waveformFling(float x) {
	if (mTouchingStart) {
	    // x is the horizontal fling speed: to the right the start edge meets the end and empties
	    // the selection, to the left it goes back to 0.
	    mStart = x > 0 ? mEnd : 0;
	} else {
	    mEnd = x > 0 ? mSamples.length : mStart;
	}
	mWaveformView.setSelection(mStart, mEnd);
    }

    public void waveformDraw() {
	// Called from WaveformView.onDraw, so the labels follow a new selection only once the view
	// redraws.
	mStartText.setText(String.format("%.2f", (double) mStart / SAMPLE_RATE));
	mEndText.setText(String.format("%.2f", (double) mEnd / SAMPLE_RATE));
    }

    private void onSave() {
	// An empty selection is refused, and the screen stays open.
	if (mEnd <= mStart) {
	    Toast.makeText(this, R.string.too_small_error, Toast.LENGTH_LONG).show();
	    return;
	}
	File dir = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones");
	dir.mkdirs();
	String name;
	File file;
	int number = 0;
	// Takes the first unused number: with ringtone1.wav and ringtone2.wav present, the file is
	// ringtone3.wav.
	do {
	    name = "ringtone" + ++number;
	    file = new File(dir, name + ".wav");
	} while (file.exists());
	try {
	    // On a write failure no media row is added, and the screen stays open.
	    writeWav(file);
	} catch (IOException e) {
	    Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
	    return;
	}

	ContentValues values = new ContentValues();
	values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
	values.put(MediaStore.Audio.Media.TITLE, name);
	values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/wav");
	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	// The row points at the file's path; its uri is handed back as the result.
	Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	setResult(RESULT_OK, new Intent().setData(uri));
	finish();
    }

    /** Writes the selected samples as a 16-bit mono PCM WAV file. */
    private void writeWav(File file) throws IOException {
	// Two bytes per sample: 22050 selected samples give 44100 data bytes.
	int dataBytes = 2 * (mEnd - mStart);
	ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
	// The RIFF size counts everything after its own 8 bytes, so 36 + dataBytes; the 16-byte fmt
	// chunk says PCM, one channel, 44100 samples and 88200 bytes a second, and 2-byte frames of 16
	// bits.
	wav.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
		.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE)
		.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
	// The short view starts at the buffer's position, just after the 44 header bytes, and takes
	// the buffer's little-endian order.
	wav.asShortBuffer().put(mSamples, mStart, mEnd - mStart);
	FileOutputStream out = new FileOutputStream(file);
	try {
	    // The whole backing array is written, header and samples together.
	    out.write(wav.array());
	} finally {
	    out.close();
	}
    }
}
