/*
 * Runs the one-time content download screen. onCreate picks a first dialog from network, service
 * and storage checks, and the user's confirmation, after any storage-permission request, starts
 * DownloadService. While the activity is in the foreground, broadcasts with the actions registered
 * in onResume drive the progress and error dialogs. The outcome goes back to the caller as
 * DOWNLOAD_COMPLETE on the success broadcast or DOWNLOAD_ABORTED on cancels, error dialogs and
 * denied permission, and the activity then finishes. Wake locks taken in onCreate keep the screen
 * dimly on and the CPU running while the screen is open.
 */
package com.alsanex.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.alsanex.AlsanexApp;
import com.alsanex.PropertiesI;
import com.alsanex.R;
import com.alsanex.services.DownloadService;
import com.alsanex.util.FileSystem;
import com.alsanex.util.PermissionUtil;
import com.alsanex.util.UIUtil;
import com.jordanro.util.OSUtil;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Result codes returned to the starting activity; MainA treats only DOWNLOAD_COMPLETE as
     * success and finishes on anything else.
     */
    public static final int DOWNLOAD_COMPLETE = 1;
    public static final int DOWNLOAD_ABORTED = 2;

    /**
     * Managed-dialog ids passed to showDialog and dispatched in onCreateDialog; each is one more
     * than the previous, giving 0 through 5.
     */
    private static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private static final int DIALOG_DOWNLOAD_START = DIALOG_DOWNLOAD_PROGRESS + 1;
    private static final int DIALOG_NO_CONNECTION = DIALOG_DOWNLOAD_START + 1;
    private static final int DIALOG_NO_STORAGE = DIALOG_NO_CONNECTION + 1;
    private static final int DIALOG_TIME_SKEW = DIALOG_NO_STORAGE + 1;
    private static final int DIALOG_GENERAL_AWS_EXCPETION = DIALOG_TIME_SKEW + 1;

    private ProgressDialog mProgressDialog;
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mDimLock = null;
    private AlertDialog startDownloadDialog;
    /**
     * Word inserted into the general error message; it is read only when that dialog is first
     * built, because managed dialogs are created once and then reused.
     */
    String errorCode = "connection";

    /**
     * Maps broadcast actions to dialog changes; an action is only delivered here if it is also
     * added to the filter built in onResume.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("SHOW_DIALOG_DOWNLOAD_PROGRESS".equals(action)) {
                showDialog(DIALOG_DOWNLOAD_PROGRESS);
            } else if ("DISSMISS_DIALOG_DOWNLOAD_PROGRESS".equals(action)) {
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            } else if ("DIALOG_TIME_SKEW".equals(action)) {
                showDialog(DIALOG_TIME_SKEW);
            } else if ("DIALOG_GENERAL_AWS_EXCPETION".equals(action)) {
                showDialog(DIALOG_GENERAL_AWS_EXCPETION);
            } else if ("DOWNLOAD_PROGRESS".equals(action)) {
                if (mProgressDialog != null) {
                    // the progress value is carried in the intent flags
                    mProgressDialog.setProgress(intent.getFlags());
                }
            } else if ("DOWNLOAD_PROGRESS_SUCCESS".equals(action)) {
                // Success closes the progress dialog, reports completion to the caller and ends
                // the activity, so MainA goes on to open the main menu.
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                LoadingActivity.this.setResult(DOWNLOAD_COMPLETE);
                finish();
            }
        }
    };
    /**
     * Tracks registration so onPause unregisters only once, since unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private boolean mReceiversRegistered = false;
    /**
     * Created on the UI thread during construction, so onReceive runs on the main looper, where
     * dialog calls are allowed.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UIUtil.setActivityUIState(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        // Checked first because a running download shows progress instead of a start prompt; a
        // true value also skips the storage check below through short-circuit evaluation.
        boolean downloadRunning = isDownloadServiceRunning();
        Log.d("LoadingActivity", "Download Service running");

        // Branch order: no network wins over everything, then a running download, then enough free
        // space, and only when none hold is the storage error shown. For example, with network, no
        // running service and neither internal nor external free space above the configured size,
        // DIALOG_NO_STORAGE is shown.
        if (!OSUtil.hasNetworkConnection(this)) {
            showDialog(DIALOG_NO_CONNECTION);
        } else if (downloadRunning || hasStorageSpace()) {
            if (downloadRunning) {
                showDialog(DIALOG_DOWNLOAD_PROGRESS);
            } else {
                showDialog(DIALOG_DOWNLOAD_START);
            }
        } else {
            showDialog(DIALOG_NO_STORAGE);
        }
        // Taken on every branch, including the error dialogs, and released in onDestroy.
        aqquireWakeLocks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
        mDimLock.release();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle("Download in progress");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("You may close the application, A notification will appear once download is finished.");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Closing only hides the dialog and returns DOWNLOAD_ABORTED; nothing here stops
                // DownloadService, so a download already started keeps running.
                mProgressDialog.setButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mProgressDialog.cancel();
                        setResult(DOWNLOAD_ABORTED);
                        finish();
                    }
                });
                mProgressDialog.show();
                dialog = mProgressDialog;
                break;
            case DIALOG_DOWNLOAD_START:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The size shown is the downloadSize property as text; if the property is missing,
                // string concatenation puts "null" in the message.
                builder.setTitle("Start download.")
                        .setMessage("The application needs to do a one time download of " +
                                "over " + AlsanexApp.properties.getProperty(PropertiesI.DOWNLOAD_SIZE_KEY) + "MB." +
                                "\nIt is recommended that you use a WiFi connection.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                // Starts the service directly when storage permission is already
                                // held; otherwise the answer arrives in
                                // onRequestPermissionsResult, which starts the download or aborts.
                                if (PermissionUtil.checkPermissions(LoadingActivity.this, PermissionUtil.STORAGE_PERMISSIONS)) {
                                    startDownloadTask();
                                } else {
                                    PermissionUtil.askPermissions(  LoadingActivity.this, PermissionUtil.STORAGE_PERMISSIONS,
                                                        5,
                                                        "Access to external storage is required");
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                setResult(DOWNLOAD_ABORTED);
                                finish();
                            }
                        });
                startDownloadDialog = builder.create();
                dialog = startDownloadDialog;
                break;
            case DIALOG_NO_CONNECTION:
                AlertDialog.Builder builderN = new AlertDialog.Builder(this);
                builderN.setTitle("No internet connection")
                        .setMessage("The application needs to do a one time download of over 100MB." +
                                "\nIt is recommended that you enable a WiFi connection.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResult(DOWNLOAD_ABORTED);
                                finish();
                            }
                        });
                dialog = builderN.create();
                break;
            case DIALOG_NO_STORAGE:
                AlertDialog.Builder builderS = new AlertDialog.Builder(this);
                builderS.setTitle("Not enough storage available..")
                        .setMessage("The application needs to do a one time download of over " + AlsanexApp.properties.getProperty(PropertiesI.DOWNLOAD_SIZE_KEY) + " MB.\nPlease make sure you have enough space in your Intrnal storage or SD card.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResult(DOWNLOAD_ABORTED);
                                finish();
                            }
                        });
                dialog = builderS.create();
                break;
            case DIALOG_TIME_SKEW:
                AlertDialog.Builder builderT = new AlertDialog.Builder(this);
                builderT.setTitle("Please set device clock")
                        .setMessage("For the download process to succeed, you need to set your device's clock to the correct time and time zone and restart application.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openDateTimeSettings();
                                dialog.dismiss();
                                setResult(DOWNLOAD_ABORTED);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResult(DOWNLOAD_ABORTED);
                                finish();
                            }
                        });
                dialog = builderT.create();
                break;

            case DIALOG_GENERAL_AWS_EXCPETION:
                AlertDialog.Builder builderGE = new AlertDialog.Builder(this);
                builderGE.setTitle("Download error")
                        .setMessage("A " + errorCode + " error has occured. Please check the internet connection and retry.")
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.cancel();
                                startDownloadTask();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                setResult(DOWNLOAD_ABORTED);
                                finish();
                            }
                        });
                dialog = builderGE.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Sends a start command to DownloadService; if the service is already running, Android
     * delivers the command to that instance instead of creating a second one.
     */
    public void startDownloadTask() {
        startService(new Intent(this, DownloadService.class));
    }

    private void aqquireWakeLocks() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim lock keeps the screen on at low brightness and the partial lock keeps the CPU
        // awake; both use the same tag.
        mDimLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Lodaer");
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lodaer");
        mDimLock.acquire();
        mWakeLock.acquire();
    }

    /**
     * Internal storage is tried first; external free space is only measured when internal storage
     * is not enough.
     */
    private boolean hasStorageSpace() {
        return hasInternalStorageSpace() || hasExernalStorageSpace();
    }

    private boolean hasInternalStorageSpace() {
        long inFS = FileSystem.calculateInternalStorageFreeSpace(LoadingActivity.this);
        System.out.println("Internal Storage::::: " + inFS);
        // Compares free space with the downloadSize property parsed as an int; parseInt throws
        // NumberFormatException when the property is missing or not a number. The comparison is
        // strict, so free space exactly equal to the size counts as too little.
        return (inFS > Integer.parseInt(AlsanexApp.properties.getProperty(PropertiesI.DOWNLOAD_SIZE_KEY)));
    }

    private boolean hasExernalStorageSpace() {
        long exFS = FileSystem.calculateExternalStorageFreeSpace();
        System.out.println("External Storage::::: " + exFS);
        // Same strict test against the same property, applied to the value FileSystem reports for
        // external storage.
        return (exFS > Integer.parseInt(AlsanexApp.properties.getProperty(PropertiesI.DOWNLOAD_SIZE_KEY)));
    }

    private void openDateTimeSettings() {
        // Failure to open the system date settings is swallowed, so the dialog still dismisses and
        // the activity still finishes with DOWNLOAD_ABORTED.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private boolean isDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE entries so no running service is left out, then
        // requires both the service class name and this app's package name to match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.alsanex.services.DownloadService".equals(service.service.getClassName())) {
                if (getPackageName().equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("SHOW_DIALOG_DOWNLOAD_PROGRESS");
        intentToReceiveFilter.addAction("DISSMISS_DIALOG_DOWNLOAD_PROGRESS");
        intentToReceiveFilter.addAction("DIALOG_TIME_SKEW");
        intentToReceiveFilter.addAction("DIALOG_GENERAL_AWS_EXCPETION");
        intentToReceiveFilter.addAction("DOWNLOAD_PROGRESS");
        intentToReceiveFilter.addAction("DOWNLOAD_PROGRESS_SUCCESS");
        // Registered with no sender permission and with mHandler, so matching broadcasts are
        // dispatched on the UI thread.
        registerReceiver(mIntentReceiver, intentToReceiveFilter, null, mHandler);
        mReceiversRegistered = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReceiversRegistered) {
            unregisterReceiver(mIntentReceiver);
            mReceiversRegistered = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtil.verifyPermissionResults(grantResults)) {
            startDownloadTask();
        } else {
            setResult(DOWNLOAD_ABORTED);
            finish();
        }
    }
}
