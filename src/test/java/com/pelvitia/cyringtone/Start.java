/*
 * Starts the app as a launcher would and saves its first screen as an image. The provider is
 * registered before the activity is built, so it already exists during the activity's setup.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: on Robolectric as the Android host, with the media store stand-in, it
 * launches the activity that the manifest names for the launcher and saves what its window shows
 * to target/start.png. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
	Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
		.getLaunchIntentForPackage("com.pelvitia.cyringtone");
	// The class comes from the launch intent, so changing the launcher in the manifest changes
	// what starts here.
	Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
		.asSubclass(Activity.class);
	Activity activity = Robolectric.buildActivity(main, launch).setup().get();

	View window = activity.getWindow().getDecorView();
	// createBitmap throws on a zero width or height, so this relies on setup having laid the
	// window out.
	Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
	// Native graphics mode is what makes this draw real pixels.
	window.draw(new Canvas(shot));
	try (FileOutputStream out = new FileOutputStream("target/start.png")) {
	    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	System.out.println(activity.getClass().getSimpleName() + " started; its window is in target/start.png");
    }
}
