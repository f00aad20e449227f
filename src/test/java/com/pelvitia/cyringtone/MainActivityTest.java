/*
 * Checks what the home screen's three buttons start, that an ad layout is placed in its AdsView
 * container, and that Back asks in a dialog before the activity finishes.
 */
package com.pelvitia.cyringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsStartTheirScreens() {
	MainActivity main = Robolectric.setupActivity(MainActivity.class);
	ShadowActivity shadow = shadowOf(main);

	main.findViewById(R.id.first_list).performClick();
	assertEquals(LibraryActivity.class.getName(),
		shadow.getNextStartedActivity().getComponent().getClassName());

	main.findViewById(R.id.first_record).performClick();
	// The record screen is started for a result, so its answer comes back to this activity.
	ShadowActivity.IntentForResult record = shadow.getNextStartedActivityForResult();
	assertEquals(RingdroidEditActivity.class.getName(), record.intent.getComponent().getClassName());
	assertEquals(Intent.ACTION_EDIT, record.intent.getAction());
	assertEquals("record", record.intent.getDataString());
	assertEquals(1, record.requestCode);

	main.findViewById(R.id.first_myringtone).performClick();
	Intent mine = shadow.getNextStartedActivity();
	assertEquals(RingdroidSelectActivity.class.getName(), mine.getComponent().getClassName());
	// My ringtones opens the song list with code 47, which lists the own ringtones.
	assertEquals(47, mine.getIntExtra("bundle_category_code", 0));

	assertTrue(((ViewGroup) main.findViewById(R.id.AdsView)).getChildAt(0) instanceof AdWhirlLayout);
    }

    @Test
    public void backAsksBeforeQuitting() {
	MainActivity main = Robolectric.setupActivity(MainActivity.class);
	// The activity takes Back itself and shows a dialog instead of finishing.
	assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	assertFalse(main.isFinishing());

	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	assertTrue(dialog.isShowing());
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	// The positive button's effect is checked only after the main looper has run.
	ShadowLooper.idleMainLooper();
	assertTrue(main.isFinishing());
    }
}
