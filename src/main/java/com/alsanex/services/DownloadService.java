/*
 * Runs as a started Android service that downloads every object under a configured S3 prefix to
 * local storage. It reports progress both as app-wide broadcasts and as an ongoing notification.
 * The first start command launches one DownloadTask, and later starts only re-send the
 * show-progress action. The task lists the bucket and builds a RootDirectory tree. It then fetches
 * each .mp4 not already on disk and writes the hierarchy descriptor last. onPostExecute turns any
 * failure into broadcasts, starts another task while retryNum allows, and stops the service.
 */
package com.alsanex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.alsanex.AlsanexApp;
import com.alsanex.R;
import com.alsanex.model.FileHolder;
import com.alsanex.model.RootDirectory;
import com.alsanex.util.Aws;
import com.alsanex.util.FileSystem;
import com.jordanro.s3.S3;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Bare broadcast actions sent by broadcastIntent and broadcastProgress; receivers match these
	 * exact strings.
	 */
	public static final String SHOW_DIALOG_DOWNLOAD_PROGRESS = "SHOW_DIALOG_DOWNLOAD_PROGRESS";
	public static final String DIALOG_TIME_SKEW = "DIALOG_TIME_SKEW";
	public static final String DIALOG_GENERAL_AWS_EXCPETION = "DIALOG_GENERAL_AWS_EXCPETION";
	public static final String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
	public static final String DOWNLOAD_PROGRESS_SUCCESS = "DOWNLOAD_PROGRESS_SUCCESS";
	public static final String DISSMISS_DIALOG_DOWNLOAD_PROGRESS = "DISSMISS_DIALOG_DOWNLOAD_PROGRESS";
	/**
	 * Text of the final notification posted when no retries remain.
	 */
	public static final String DOWNLOAD_ERROR_MESSAGE = "Download stoped unexpectedly. Check internet connectivity and click to retry.";
	private NotificationManager mNM;
	/**
	 * Set on the first start command so that a second start never launches a parallel download.
	 */
	boolean hasStarted = false;
	Notification progressNotification;
	/**
	 * Opens the app's launch activity when a notification is tapped; it stays null if onCreate
	 * fails to build it, and then postNotification posts nothing.
	 */
	PendingIntent contentIntent = null;
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	Context context;
	
	/**
	 * retry() decrements before testing, so starting at 8 gives seven retries: values 7 down to 1
	 * pass and 0 fails.
	 */
	int retryNum = 8;
	int currentProgress = 0;
	
	public class LocalBinder extends Binder {
		/**
		 * Hands the running instance to clients bound in the same process.
		 */
		DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		context = this.getApplicationContext();
		// The empty catch leaves contentIntent null rather than failing service creation.
		try {
	    	   Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(
	    			   context.getPackageName());
	    	   contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    	} catch (Exception e) {  }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any start after the first reopens the progress dialog on the current download.
		if (!hasStarted) {
			hasStarted = true;
			startDownloadTask();
		} else {
			broadcastIntent(SHOW_DIALOG_DOWNLOAD_PROGRESS);
		}
		
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returns true only after it has started a new task. The new task lists the bucket again and
	 * skips files already saved, so work already done is kept.
	 */
	public boolean retry() {
		boolean retry = false;;
		if (--retryNum > 0) {
			retry = true;
			startDownloadTask();
		} 
		return retry;
	}

	public void startDownloadTask() {
		// Each attempt builds a fresh FileSystem that picks storage from the "downloadSize"
		// property, in MB. A missing or non-numeric value makes parseInt throw here on the calling
		// thread.
		DownloadTask downloadTask = new DownloadTask(AlsanexApp.properties.getProperty("bucketPrefix"));
		// The empty array is ignored because doInBackground does not read its arguments.
		downloadTask.execute(new FileHolder[]{});
	}

	public class DownloadTask extends AsyncTask<FileHolder, String, String> {
		/**
		 * Written on the background thread and read in onPostExecute; together with a null result,
		 * it is how a failure is reported.
		 */
		Exception exception; // won't be null in case there was exception
		String bucketPrefix;
		FileSystem fileSystem;
		public DownloadTask(String bucketPrefix) {
			this.bucketPrefix = bucketPrefix;
			fileSystem = new FileSystem(DownloadService.this, bucketPrefix);
			fileSystem.initRootDir(Integer.parseInt(AlsanexApp.properties.getProperty("downloadSize")));
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread, so the dialog and notification appear before
			// any network work.
			broadcastIntent(SHOW_DIALOG_DOWNLOAD_PROGRESS);
			showProgressNotification();
		}

		protected String doInBackground(FileHolder... arg0) {
			List<S3ObjectSummary> objectsList;

			try {
				objectsList = S3.getAllObjectsForBucket(Aws.BUCKET_NAME, bucketPrefix);
			} catch (Exception e) {
				exception = e;
				Log.e(TAG, "Failed to load all objects ");
				Log.e(TAG, "Exception " + e.getMessage());
				return null;
			}

			List<FileHolder> filesToDownload = new ArrayList<FileHolder>();
			RootDirectory rootFolder = new RootDirectory(bucketPrefix);
			long totalFileSize = 0;
			for (S3ObjectSummary object : objectsList) {
				String key = object.getKey();
				// A key equal to the prefix names the prefix itself and is not added to the tree.
				if (key.equals(bucketPrefix)) {
					// the prefix entry itself
					continue;
				} else if (FileSystem.isFile(key)) {
					FileHolder file = rootFolder.addFile(key);
					file.setSize(object.getSize());
					// The total includes files already on disk, so progress is measured against
					// the whole set.
					totalFileSize += object.getSize();
					filesToDownload.add(file);
				} else {
					// it's a folder
					rootFolder.addFolder(key);
				}
			}
			long currentlyDownloaded = 0;
			for (FileHolder dFile : filesToDownload) {
				// Existence is checked by plain file name in the storage root, the same name
				// saveFile writes to.
				if (!fileSystem.isFileDownloaded(dFile.getName())) {
					InputStream input;
					try {
						input = S3.getDataForObject(Aws.BUCKET_NAME, dFile.getKey());
					} catch (Exception e) {
						exception = e;
						Log.e(TAG, "Failed to load file " + dFile.getName());
						Log.e(TAG, "Exception " + e.getMessage());
						return null;
					}
					// saveFile deletes a partial file when it fails, so a retry downloads that
					// file again.
					if (!fileSystem.saveFile(dFile.getName(), input)) {
						Log.e(TAG, "Save file " + dFile.getName() + " failed");
						exception = new IOException("Save file " + dFile.getName() + " failed");
						return null;
					}
				}
				// Skipped files still count toward progress, so a retry jumps straight to the
				// earlier percentage.
				currentlyDownloaded += dFile.getSize();
				// Example: 30 MB done of 120 MB gives 3000/120 = 25, published as "25". Math.max
				// stops a division by zero when there are no files or every size is zero.
				publishProgress((int)((currentlyDownloaded * 100)/Math.max(totalFileSize, 1))+"");
			}
			
			// The descriptor goes last because findCurrentRootDir treats its presence as a
			// finished download.
			if (!fileSystem.writeHierarchyDescriptor(rootFolder)) {
				exception = new IOException("Write hierarchy descriptor failed");
				return null;
			}
			return "SUCCESS";
		}

		protected void onProgressUpdate(String... progress) {
			// Runs on the main thread and sends the same percentage to both the broadcast and the
			// notification.
			broadcastProgress(Integer.parseInt(progress[0]));
			postProgressUpdate(Integer.parseInt(progress[0]));
		}

		protected void onPostExecute(String result) {
			if (exception != null) {
				broadcastIntent(DISSMISS_DIALOG_DOWNLOAD_PROGRESS);
				if (exception instanceof AmazonS3Exception) {
					String errorCode = ((AmazonS3Exception)exception).getErrorCode();
					// A clock-skew rejection is not retried; the user is shown the time-skew
					// dialog instead.
					if ("RequestTimeTooSkewed".equals(errorCode)) {
						broadcastIntent(DIALOG_TIME_SKEW);
						closeService();
					} else {
						// When retry() returns true, a new task is already running, so the service
						// stays up.
						if (!retry()) {
							broadcastIntent(DIALOG_GENERAL_AWS_EXCPETION);
							postNotification(DOWNLOAD_ERROR_MESSAGE);
							closeService();
						}
					}
				} else {
					if (!retry()) {
						broadcastIntent(DIALOG_GENERAL_AWS_EXCPETION);
						postNotification(DOWNLOAD_ERROR_MESSAGE);
						closeService();
					}
				}
			} else {
				broadcastIntent(DOWNLOAD_PROGRESS_SUCCESS);
				// closeService cancels the progress notification first, so the completion notice,
				// which uses a different id, stays visible.
				closeService();
				postNotification("Download completed");
			}
		}
	}

	/**
	 * Sends an implicit broadcast that carries only the action, with no extras.
	 */
	public void broadcastIntent(String action) {
		Context context = getApplicationContext();
		if (context != null) {
			Intent progressIntent = new Intent();
			progressIntent.setAction(action);
			context.sendBroadcast(progressIntent);
		}
	}

	public void broadcastProgress(int progress) {
		Context context = getApplicationContext();
		if (context != null) {
			Intent progressIntent = new Intent();
			progressIntent.setAction(DOWNLOAD_PROGRESS);
			// The percentage travels in the intent's flags field rather than an extra, so
			// receivers read it with getFlags().
			progressIntent.setFlags(progress);
			context.sendBroadcast(progressIntent);
		}
	}

	public void showProgressNotification() {
		postProgressUpdate(0);
	}
	
	/**
	 * Rebuilt on every update under the same id, so each post replaces the last; setOngoing keeps
	 * the user from swiping it away.
	 */
	public void postProgressUpdate(int progress) {
		progressNotification = new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(context.getString(R.string.app_name))
		        .setContentText("Download in progress")
		        .setProgress(100, progress, false)
		        .setOngoing(true)
		        .setContentIntent(contentIntent)
		        .build();
		// This id must match the cancel call in closeService.
		mNM.notify(42, progressNotification);
	}
	
	public void postNotification(String message) {
		Context context = getApplicationContext();
		if (context != null && contentIntent != null) {
			Notification mNotification = new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setTicker(context.getString(R.string.app_name))
		        .setWhen(System.currentTimeMillis())
		        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
		        .setAutoCancel(true)
		        .setContentTitle(context.getString(R.string.app_name))
		        .setContentText(message)
		        .setContentIntent(contentIntent)
		        .build();
		    // Uses id 0, apart from the progress id, so closeService does not remove it.
		    mNM.notify(0, mNotification);
		}
	}
	
	public void closeService() {
		// progressNotification is set only once postProgressUpdate has run, so there is nothing to
		// cancel before that.
		if (progressNotification != null) {
			mNM.cancel(42);
		}
		stopSelf();
	}
}
