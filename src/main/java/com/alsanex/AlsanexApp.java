/*
 * Holds process-wide state in static fields so activities can share it without passing references.
 * The application context and the loaded properties are set in onCreate, while the root folder,
 * hierarchy helper, storage root and two Class references are filled in later through setters
 * (MainA sets the first three). Every getter returns null until its value has been set.
 */
package com.alsanex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alsanex.model.FolderHolder;
import com.alsanex.util.HierarchyUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public abstract class AlsanexApp extends Application {
    protected static Context context;

    private static FolderHolder rootDir;
    private static HierarchyUtil hierarchyUtil;
    private static File storageRoot;
    private static Class bioActivity = null;
    public static Properties properties;
    static Class mainClass;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The Properties object is created before load, so a missing asset leaves an empty,
        // non-null Properties whose lookups return null rather than throwing NullPointerException.
        try {
            properties = new Properties();
            properties.load(context.getAssets().open("alsanex.properties"));
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Missing properties file");
        }
    }

    /**
     * Null until this application's onCreate has run.
     */
    public static Context getAppContext() {
        return AlsanexApp.context;
    }

    public static FolderHolder getRootDir() {
        return rootDir;
    }

    public static void setRootDir(FolderHolder rootDir) {
        AlsanexApp.rootDir = rootDir;
    }

    public static HierarchyUtil getHierarchyUtil() {
        return hierarchyUtil;
    }

    public static void setHierarchyUtil(HierarchyUtil hierarchyUtil) {
        AlsanexApp.hierarchyUtil = hierarchyUtil;
    }

    public static File getStorageRoot() {
        return storageRoot;
    }

    public static void setStorageRoot(File storageRoot) {
        AlsanexApp.storageRoot = storageRoot;
    }

    public static Class getBioActivity() {
        return bioActivity;
    }

    public static void setBioActivity(Class bioActivity) {
        AlsanexApp.bioActivity = bioActivity;
    }

    public static void setMainClass(Class main) {
        mainClass = main;
    }

    public static Class getMainClass() {
        return mainClass;
    }
}
