/*
 * Starts outside activities: an ACTION_SEND email to a fixed contact address with a caller-given
 * subject, and browser launches for two fixed web pages through OSUtil.
 */
package com.alsanex.util;

import android.app.Activity;
import android.content.Intent;

import com.jordanro.util.OSUtil;

public class CommonUtil {
	
	public static void openContactMail(Activity context, String subject) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@studio.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// No chooser is used; if no app handles the send intent, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(emailIntent);
	}
	
	public static void openFacebook(Activity context) {
		OSUtil.launchBrowswer(context, "http://www.facebook.com/pages/ExamplePage/100000000000000");
	}
	
	public static void openAlsanexSite(Activity context) {
		OSUtil.launchBrowswer(context, "http://www.studio.example");
	}
}
