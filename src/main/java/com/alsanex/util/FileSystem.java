/*
 * Picks and manages local storage for downloads: the external app files directory if it has room,
 * otherwise the internal files directory. storageDir and isInternalStorage hold that choice, and
 * saveFile, isFileDownloaded and writeHierarchyDescriptor all rely on it, so a fresh instance
 * needs initRootDir first. The hierarchy descriptor, a JSON dump of the folder tree, is how
 * findCurrentRootDir later finds a finished download; it checks internal storage before external.
 * Free-space helpers report whole megabytes.
 */
package com.alsanex.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.alsanex.model.FolderHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSystem {
	private static final String HIERARCHY_DESCRIPTOR_FILE = "hierarchy_descriptor";
	/**
	 * Chooses between openFileOutput, which writes to the internal files directory, and a plain
	 * File under storageDir.
	 */
	boolean isInternalStorage;
	Context context;
	File storageDir = null;
	String bucketPrefix;
	
	public FileSystem(Context context, String bucketPrefix) {
		this.context = context;
		this.bucketPrefix = bucketPrefix;
	}
	
	public void initRootDir(int MBToDownload) {
		
		// The comparison is strict and in MB: with 500 requested, external storage wins only with
		// at least 501 MB free. If neither place has room, storageDir stays as it was.
		if (MBToDownload < FileSystem.calculateExternalStorageFreeSpace()) {
			storageDir = context.getExternalFilesDir(null);
			isInternalStorage = false;
		} else if (MBToDownload < FileSystem.calculateInternalStorageFreeSpace(context)) {
			storageDir = context.getFilesDir();
			isInternalStorage = true;
		}
		Log.d(FileSystem.class.getSimpleName(), "initRootDir Internal Storage:" + isInternalStorage);
	}
	
	/**
	 * @return the storage directory chosen or found so far, or null if none
	 */
	public File getRootDir() {
		return storageDir;
	}
	
	public String getRootDirPath() {
		// Requires a root directory to have been set or found.
		return getRootDir().getPath();
	}
	
	public File findCurrentRootDir() {
		// check internal storage first
		try {
			// Opening the stream only tests whether the descriptor exists in internal storage.
			FileInputStream in = context.openFileInput(HIERARCHY_DESCRIPTOR_FILE);
			storageDir = context.getFilesDir();
			Log.d(FileSystem.class.getSimpleName(), "findCurrentRootDir() ::::: internal");
		} catch (FileNotFoundException e) {
			// not in internal storage, search in external
			File file = new File(context.getExternalFilesDir(null), HIERARCHY_DESCRIPTOR_FILE);
			// If neither place holds a descriptor, storageDir keeps its earlier value, which is
			// null on a fresh instance.
			if (file.exists()) {
				storageDir = context.getExternalFilesDir(null);
				Log.d(FileSystem.class.getSimpleName(), "findCurrentRootDir() ::::: external");
			}
		}
		return storageDir;
	}
	
	public boolean isDownloadNeeded() {
		boolean isDownloadNeeded = false;
		File dir = findCurrentRootDir();
		// Null means no descriptor was found anywhere and no directory was chosen earlier.
		if (dir == null) {
			isDownloadNeeded = true;
		}
		
		if (isDownloadNeeded) {
			try {
				// S3 credentials are loaded only when a download will follow; a failure here is
				// only logged.
				Aws.initS3();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d(FileSystem.class.getSimpleName(), "isDownloadNeeded " + isDownloadNeeded);
		return isDownloadNeeded;
	}
	
	public boolean writeHierarchyDescriptor(FolderHolder rootFolder) {
		StringBuffer jsonString = rootFolder.toJson();
		Log.d(this.getClass().getSimpleName(), "Json file \n" + jsonString);
		try {
			FileOutputStream fos;
			if (isInternalStorage) {
				 fos = context.openFileOutput(HIERARCHY_DESCRIPTOR_FILE, Context.MODE_WORLD_READABLE);
			} else {
				File f = new File(this.storageDir, HIERARCHY_DESCRIPTOR_FILE);
				fos = new FileOutputStream(f);
			}
			// getBytes uses the platform charset, which on Android is UTF-8, matching the reader
			// in getHierarchy.
			fos.write(jsonString.toString().getBytes());
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// a partly written descriptor would pass for a finished download
		new File(storageDir, HIERARCHY_DESCRIPTOR_FILE).delete();
		return false;
	}

	public FolderHolder getHierarchy() {
		FolderHolder rootFolder = null;
		StringBuffer strContent = new StringBuffer("");
		int ch;
		// Refreshes storageDir from disk so that reading works even without initRootDir.
		findCurrentRootDir();
		try {
			InputStreamReader fin = new InputStreamReader(new FileInputStream(new File(storageDir, HIERARCHY_DESCRIPTOR_FILE)), "UTF-8");
			while( (ch = fin.read()) != -1)
				strContent.append((char)ch);
			fin.close();

			JSONObject json = new JSONObject(strContent.toString());
			rootFolder = FolderHolder.fromJson(json);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null after any read or parse failure, as well as when no descriptor exists.
		return rootFolder;
	}
	
	public boolean saveFile(String fileName, InputStream in) {
		boolean success = false;
		FileOutputStream fos;
		try {
			if (isInternalStorage) {
				fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			} else {
				File f = new File(storageDir, fileName);
				fos = new FileOutputStream(f);
			}
			BufferedOutputStream buffOut = new BufferedOutputStream(fos);
			int length;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				buffOut.write(buffer, 0, length);
			}
			buffOut.flush();
			buffOut.close();
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!success) {
			// a partly written file would pass for downloaded on the next try
			new File(storageDir, fileName).delete();
		}
		return success;
	}
	
	public static long calculateExternalStorageFreeSpace() {
		long availSpace = 0;
		boolean extStorageAvailable = false;
		
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED, meaning read and write access, counts; read-only or absent media
		// reports 0 MB.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// right read/write access to the media
			extStorageAvailable = true;
		}
		// check if there is enough space in the external storage
		if (extStorageAvailable) {
			File path = Environment.getExternalStorageDirectory();
			availSpace = calculateFreeSpace(path.getPath());
		}
		return availSpace;
	}
	
	/**
	 * Looks only in the chosen root under the bare name, because saveFile stores every file flat
	 * there.
	 */
	public boolean isFileDownloaded(String fileName) {
		File file = null;
		try {
			if (isInternalStorage) {
				// if internal storage, check if the file exists
				file = context.getFileStreamPath(fileName);
			} else {
				// we know that the file is in external storage, just check if exists
				file = new File(storageDir, fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file != null && file.exists();
	}
	
	public static long calculateInternalStorageFreeSpace(Context context) {
		return calculateFreeSpace(context.getFilesDir().getPath());
	}
	
	public static long calculateFreeSpace(String path) {
		// free space in MB
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Example: 262144 free blocks of 4096 bytes is 1073741824 bytes, which divided by 1048576
		// gives 1024 MB; integer division drops any partial megabyte.
		return (availableBlocks * blockSize)/1048576;
	}

	public static boolean isFile(String fileName) {
		// Only these two spellings count, so a key ending in ".Mp4" is treated as a folder.
		return fileName.endsWith(".mp4") || fileName.endsWith(".MP4");
	}
}
