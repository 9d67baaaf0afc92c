// Stand-in for Google Play's APK expansion zip library, which no registry here serves:
// finds the app's expansion files where Google Play puts them.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class APKExpansionSupport {

	public static String[] getAPKExpansionFiles(Context context, int mainVersion, int patchVersion) {
		String packageName = context.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ArrayList<String> paths = new ArrayList<String>();
		addIfExists(paths, new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
		if (patchVersion != 0) {
			addIfExists(paths, new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
		}
		return paths.toArray(new String[paths.size()]);
	}

	private static void addIfExists(ArrayList<String> paths, File file) {
		if (file.isFile()) {
			paths.add(file.getPath());
		}
	}
}
