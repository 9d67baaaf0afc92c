/*
 * Sets each activity's window state from the isTablet boolean resource. Tablets get landscape with
 * no title bar; other devices get portrait with a colored action bar. Both go full screen through
 * OSUtil.
 */
package com.alsanex.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;

import com.alsanex.R;
import com.jordanro.util.OSUtil;

public class UIUtil {
	
	public static void setActivityUIState(Activity activity) {
		setActivityOrientation(activity);
		OSUtil.setActivityFullScreen(activity);
		if (isTablet(activity))
			OSUtil.hideTitlebar(activity);
		else
			setActivityTitleBar(activity);
	}
	
	public static void setActivityOrientation(Activity activity) {
		activity.setRequestedOrientation(showInLandscape(activity) 
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public static void setActivityTitleBar(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		// getActionBar returns null when the activity's theme has no action bar.
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.titlebar_bg)));
		}
	}
	
	public static boolean showInLandscape(Context context) {
		return isTablet(context);
	}
	
	public static boolean isTablet(Context context) {
		// The value comes from whichever resource folder matches the device configuration, so this
		// reads a build-time setting rather than measuring the screen.
		boolean tabletSize = context.getResources().getBoolean(R.bool.isTablet);
		return tabletSize;
		
	}
}
