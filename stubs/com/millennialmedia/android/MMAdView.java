/*
 * Ignores apid, adType, refreshInterval and metaMap; setListener stores nothing.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media ad service's banner: an empty view that shows no ad, fetches
 * nothing and never calls its listener.
 */
public class MMAdView extends View {
    public interface MMAdListener {
	void MMAdFailed(MMAdView adview);

	void MMAdReturned(MMAdView adview);

	void MMAdClickedToNewBrowser(MMAdView adview);

	void MMAdClickedToOverlay(MMAdView adview);

	void MMAdOverlayLaunched(MMAdView adview);

	void MMAdRequestIsCaching(MMAdView adview);
    }

    public MMAdView(Activity activity, String apid, String adType, int refreshInterval,
	    Hashtable<String, String> metaMap) {
	super(activity);
    }

    public void setListener(MMAdListener listener) {
    }
}
