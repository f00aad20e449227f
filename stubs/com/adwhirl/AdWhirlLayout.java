/*
 * Ignores keyAdWhirl, so no ad loads.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdWhirl ad service's banner: an empty layout that shows no ad and fetches
 * nothing, so the screens that carry a banner can run.
 */
public class AdWhirlLayout extends RelativeLayout {
    public AdWhirlLayout(Activity activity, String keyAdWhirl) {
	super(activity);
    }
}
