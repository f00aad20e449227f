/*
 * Adds a banner ad to the view with id R.id.AdsView in a given activity. The static createAdWhirl
 * casts that view to RelativeLayout and adds an AdWhirlLayout to it. The instance method
 * createMMAdView casts it to LinearLayout, adds an MMAdView and registers a listener that only
 * writes log lines. Both methods catch any exception from the lookup, the cast or construction and
 * print its stack trace, so a failure leaves the screen without that ad.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

/**
 * 
 * @ClassName: AdsView
 * @Description: a common way to create Ad view
 * 
 */
public class AdsView {

    /**
     * Computed once, when the class loads; createAdWhirl reads it to choose the banner height.
     */
    private static final boolean blackscreen = isBlackScreen();
    private MMAdView.MMAdListener adListener = new MyAdListener();
    private Activity mActivity;
    
    public AdsView(Activity activity) {
	mActivity = activity;
    }

    private static boolean isBlackScreen() {
	// Build.VERSION.SDK holds the API level as a string, so this is true only on API level 3.
	return Build.VERSION.SDK.equalsIgnoreCase("3");
    }

    public static void createAdWhirl(Activity activity) {
	int w = 0;
	// On that level the banner gets a fixed height of 48 pixels; otherwise it wraps its content.
	// The width fills the parent in both cases.
	if (blackscreen) {
	    w = 48;
	} else {
	    w = RelativeLayout.LayoutParams.WRAP_CONTENT;
	}
	try {
	    RelativeLayout layout = (RelativeLayout) activity
        .findViewById(R.id.AdsView);
	    AdWhirlLayout adWhirlLayout = new AdWhirlLayout(activity,
        "YOUR_ADWHIRL_KEY");
	    RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, w);
	    layout.addView(adWhirlLayout, adWhirlLayoutParams);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void createMMAdView(Activity activity) {
	try {
	    Hashtable<String, String> mmMap = new Hashtable<String, String>();

	    LinearLayout layout = (LinearLayout) activity
        .findViewById(R.id.AdsView);
	    MMAdView adView = new MMAdView(activity, "YOUR_MM_APID",
        "MMBannerAdBottom", 30, mmMap);
	    adView.setId(1897808289);
	    ViewGroup.LayoutParams adlayoutparams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
	    layout.addView(adView, adlayoutparams);

	    // Replaces the listener created when the field was initialised, so the field holds the
	    // listener of the ad view made most recently.
	    adListener = new MyAdListener();
	    adView.setListener(adListener);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Inner class, so each instance keeps a reference to its AdsView; every callback only writes
     * an info log line.
     */
    public class MyAdListener implements MMAdView.MMAdListener {
	public void MMAdFailed(MMAdView adview) {
	    Log.i("MyApp", "Millennial Ad View Failed");
	}

	public void MMAdReturned(MMAdView adview) {
	    Log.i("MyApp", "Millennial Ad View Success");
	}

	public void MMAdClickedToNewBrowser(MMAdView adview) {
	    Log.i("MyApp", "Millennial Ad clicked, new browser launched");
	}

	public void MMAdClickedToOverlay(MMAdView adview) {
	    Log.i("MyApp", "Millennial Ad Clicked to overlay");
	}

	public void MMAdOverlayLaunched(MMAdView adview) {
	    Log.i("MyApp", "Millennial Ad Overlay Launched");
	}

	
	public void MMAdRequestIsCaching(MMAdView adview) {
	    // Logs under a different tag than the other callbacks, so filtering the log on MyApp
	    // leaves this line out.
	    Log.i("SampleApp", "Millennial Ad caching request");
	}

    }
}
