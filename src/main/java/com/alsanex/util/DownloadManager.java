/*
 * Returns a fixed false without checking storage, unlike FileSystem.isDownloadNeeded.
 */
package com.alsanex.util;

public class DownloadManager {

	public static boolean isDownloadNeeded() {
		return false;
	}
	
}
