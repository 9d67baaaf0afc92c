/*
 * Entry screen that decides how content reaches the device. One second after creation it checks
 * whether the data must be fetched; if so, it tries to unpack an APK expansion file into the
 * storage root and falls back to LoadingActivity when there is none. Once the data is present it
 * builds the folder hierarchy, publishes it and the storage root through AlsanexApp, and opens
 * MenuListActivity. Results from either child activity end this activity unless a download has
 * completed. UnZipTask unpacks off the UI thread and then chooses between the menu and a download.
 */
package com.alsanex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.alsanex.AlsanexApp;
import com.alsanex.PropertiesI;
import com.alsanex.R;
import com.alsanex.model.FolderHolder;
import com.alsanex.model.RootDirectory;
import com.alsanex.util.FileSystem;
import com.alsanex.util.HierarchyUtil;
import com.alsanex.util.PermissionUtil;
import com.alsanex.util.UIUtil;
import com.jordanro.util.ZipHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MainA extends Activity {
    public static boolean appStarted = false;
    public static final int DOWNLOAD_REQUEST = 0;
    public static final int MAIN_MENU_REQUEST = 1;

    FileSystem fileSystem;
    protected HierarchyUtil hierarchyUtil;
	Timer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UIUtil.setActivityUIState(this);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        fileSystem = new FileSystem(this, AlsanexApp.properties.getProperty(PropertiesI.BUCKET_PREFIX_KEY));
        // Publishes the field's current value; a value assigned to hierarchyUtil after this line
        // is not seen by AlsanexApp.
        AlsanexApp.setHierarchyUtil(hierarchyUtil);
		timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so startApplication is posted to the UI
		// thread, where it may show dialogs and start activities.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startApplication();
					}
				});
			}
		}, 1000);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a still-pending start from firing after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void startApplication() {
        if (fileSystem.isDownloadNeeded()) {
            if (PermissionUtil.checkPermissions(this, PermissionUtil.STORAGE_PERMISSIONS)) {
                onStoragePermissionGranted();
            } else {
                PermissionUtil.askPermissions(this, PermissionUtil.STORAGE_PERMISSIONS,
                        5,
                        "Access to external storage is required");
            }
        } else {
    	    launchMainMenu();
        }
    }

    private void onStoragePermissionGranted() {
        String expFileMainVersion = AlsanexApp.properties.getProperty(PropertiesI.EXPANSION_FILE_MAIN_VERSION);
        // A missing version property falls back to 0, and the patch version is always 0. Only the
        // first returned path is used; an empty array or a null or empty path means there is no
        // expansion file, so the download screen is opened.
        String[] pathsToExpFiles = APKExpansionSupport.getAPKExpansionFiles(this,
                expFileMainVersion == null ? 0 : Integer.parseInt(expFileMainVersion),
                0);
        if (pathsToExpFiles.length > 0 && pathsToExpFiles[0] != null && pathsToExpFiles[0].length() > 0) {
            // Prepares the root directory, passing the configured download size, before its path
            // is used as the unzip target.
            fileSystem.initRootDir(Integer.parseInt(AlsanexApp.properties.getProperty(PropertiesI.DOWNLOAD_SIZE_KEY)));
            File outputDir = fileSystem.getRootDir();
            UnZipTask unzip = new UnZipTask(pathsToExpFiles[0], outputDir);
            unzip.execute();
        } else {
            launchDownload();
        }
    }

    private void initRoot() {
        FolderHolder rootDir = fileSystem.getHierarchy();
        RootDirectory rootDirectory = hierarchyUtil.buildHierarchy(rootDir);
        AlsanexApp.setRootDir(rootDirectory);
        AlsanexApp.setStorageRoot(fileSystem.findCurrentRootDir());
    }

    public void launchDownload() {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, DOWNLOAD_REQUEST);
    }

    public void launchMainMenu() {
        // Must run before MenuListActivity starts, because it fills AlsanexApp's root folder and
        // storage root.
        initRoot();
        Intent intent = new Intent(this, MenuListActivity.class);
        startActivityForResult(intent, MAIN_MENU_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DOWNLOAD_REQUEST == requestCode) {
            // Any other result, including RESULT_CANCELED from a back press, closes this activity.
            if (resultCode == LoadingActivity.DOWNLOAD_COMPLETE ) {
                launchMainMenu();
            } else {
                finish();
            }
        } else if (MAIN_MENU_REQUEST == requestCode) {
            // Leaving the main menu ends this activity too, whatever result the menu returns.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtil.verifyPermissionResults(grantResults)) {
            onStoragePermissionGranted();
        } else {
            finish();
        }
    }

    public class UnZipTask extends AsyncTask<Void, Void, Void> {
        String source;
        File target;
        ZipHelper zipHelper;

        private ProgressDialog dialog;

        public UnZipTask(String source, File target) {
            this.source = source;
            this.target = target;
            dialog = new ProgressDialog(MainA.this);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Please wait while initializing data.\nThis may take a while..");
            this.dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            zipHelper = new ZipHelper();
            long current = System.currentTimeMillis();
            zipHelper.unzip(source, target);
            // Elapsed time is truncated to whole seconds, so 2500 ms logs 2.
            int seconds = (int) ((System.currentTimeMillis() - current) / 1000);
            System.out.println("Un Ziping took " + seconds + " seconds");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            this.dialog.dismiss();
            if (zipHelper.isZipError()) {
                launchDownload();
            } else {
                launchMainMenu();
            }
        }
    }
}
