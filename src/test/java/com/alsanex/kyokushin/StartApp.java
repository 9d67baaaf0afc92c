/*
 * Acts as the device around the app under Robolectric. It keeps a stack of activity controllers
 * with the one on screen last, one controller per started service class, and the intents that
 * leave the app. Tests call boot first, then launch or install; after that every interaction goes
 * through step or runUntil, which drain the main looper and turn what the app started into
 * controllers. As a test of its own it prints what the launched app shows.
 */
package com.alsanex.kyokushin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alsanex.activities.MenuListActivity;
import com.alsanex.util.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part, done by Robolectric in place of an Android device: it starts the S3 stand-in,
 * launches the launcher activity of the manifest on a device with a network, free storage and the
 * storage permissions granted, runs the main looper, starts what the app starts, hands results
 * back, and prints what the app shows.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered bottom to top; only the last element is resumed, the rest are stopped.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The request code each activity was started with; -1 means no result is handed back when it
     * finishes.
     */
    final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Intents without a component, such as links and mail, recorded instead of started.
     */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Built on first start of a class and reused for later starts; removed and destroyed once the
     * service stops itself.
     */
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        boot();
        launch();
        show();
    }

    /** Starts the S3 stand-in unless it already listens, and points the app at it. */
    public static void startS3Proxy() throws Exception {
        // The endpoint is read from the config file and published as the s3.endpoint system
        // property before the check, so it is set whether or not a server is started here.
        Properties conf = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/s3proxy.conf")) {
            conf.load(in);
        }
        URI endpoint = URI.create(conf.getProperty("s3proxy.endpoint"));
        System.setProperty("s3.endpoint", endpoint.toString());
        // Anything accepting connections at that host and port counts as running and is reused.
        if (listens(endpoint)) {
            return;
        }
        // Runs the jar in a child JVM from the same Java home with its output in a log file; the
        // shutdown hook ends it when the test JVM exits.
        Process s3Proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", "target/s3proxy.jar",
                "--properties", "stubs/s3proxy.conf").redirectErrorStream(true).redirectOutput(new File("target/s3proxy.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s3Proxy::destroy));
        // Waits up to 300 polls of 100 ms, about 30 seconds, and returns without error even if the
        // port never opens.
        for (int i = 0; i < 300 && !listens(endpoint); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * True when a TCP connection opens; any exception, such as a refused connection, means false.
     */
    static boolean listens(URI endpoint) {
        try (Socket socket = new Socket(endpoint.getHost(), endpoint.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A device with a network, a gigabyte free on each storage and the storage permissions granted. */
    public void boot() throws Exception {
        startS3Proxy();
        shadowOf(app).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeBlocks(262144);
    }

    /**
     * Registers 524288 blocks in total, with the given count both free and available, on the
     * external storage root and on the internal files directory; 0 makes both look full.
     */
    public void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, blocks, blocks);
        ShadowStatFs.registerStats(app.getFilesDir(), 524288, blocks, blocks);
    }

    /** Launches the launcher activity, and runs until the splash is gone or asks for something. */
    public void launch() {
        // Request code -1, since nothing waits for a result from the launcher activity.
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        // The splash is captured before running, so the condition can see it being replaced.
        final Activity splash = top();
        runUntil(() -> top() != splash || dialog() != null || shadowOf(splash).getLastRequestedPermission() != null);
    }

    /** Boots, launches and takes the download from the S3 stand-in, up to the main menu. */
    public void install() throws Exception {
        boot();
        launch();
        // Expects launch to have stopped on the download prompt; with no dialog showing this
        // throws.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> top() instanceof MenuListActivity);
    }

    /** Closes every activity, as when the app is killed, and launches it anew. */
    public void restart() {
        // Only the top activity is resumed, so it alone needs pause and stop before destroy.
        if (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
        }
        while (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).destroy();
        }
        // Dismissing leftover dialogs keeps dialog from reporting one from before the relaunch.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        launch();
    }

    void startActivity(Intent intent, int requestCode) {
        try {
            // Only explicit intents get here: launch builds one, and step diverts intents without
            // a component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!activities.isEmpty()) {
                // The current top is paused and stopped before the new one's setup runs its
                // lifecycle up to resumed.
                activities.get(activities.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            requestCodes.put(controller.get(), requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        // Null when every activity has finished, which tests read as the app being closed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The dialog on screen, if any. */
    public AlertDialog dialog() {
        // Only the latest alert dialog is checked, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the device until the condition holds, for ten seconds at most. */
    public boolean runUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time; a step runs before every check, so a condition that
        // already holds costs exactly one step.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /** Runs what the main looper holds, starts what was started and closes what finished. */
    public void step() {
        // Order matters: main-thread work first, then started activities, each followed by idle
        // since a new activity may start more, then services, then stopped services, then
        // finishing activities.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            // No component means an intent for another app, so it is recorded rather than built.
            if (started.intent.getComponent() == null) {
                outside.add(started.intent);
            } else {
                startActivity(started.intent, started.requestCode);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                // onCreate runs once per class; every start intent is then delivered through
                // startCommand with flags 0 and start id 1.
                if (!services.containsKey(type)) {
                    services.put(type, Robolectric.buildService(type.asSubclass(Service.class), service).create());
                }
                services.get(type).withIntent(service).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Iterates over a copy because entries are removed inside the loop.
        for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.values().remove(controller);
                controller.destroy();
            }
        }
        // Scans top to bottom; a finishing top hands its result to the activity below, and any
        // other finishing activity is just torn down.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                // After removal, i equal to the new size means the removed one was on top, and i >
                // 0 means one lies below; e.g. with three activities, index 2 finishing leaves
                // size 2, so finishTop gets the activity at index 1.
                if (i == activities.size() && i > 0) {
                    finishTop(controller, activities.get(i - 1));
                } else {
                    controller.pause().stop().destroy();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Follows the platform order: the finished one pauses, the one below restarts, gets
     * onActivityResult only if a request code of 0 or more was recorded, resumes, and the finished
     * one is then stopped and destroyed.
     */
    void finishTop(ActivityController<? extends Activity> finished, ActivityController<? extends Activity> below) {
        Activity activity = finished.get();
        finished.pause();
        below.restart();
        int requestCode = requestCodes.remove(activity);
        if (requestCode >= 0) {
            shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        below.resume();
        finished.stop().destroy();
    }

    /** The titles of the rows of the list on screen. */
    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reads the first shown ListView found depth-first; without one the list is empty. Each
        // adapter item is read as a map holding an item_title key.
        ListView list = find(top().getWindow().getDecorView(), ListView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("item_title")));
        }
        return rows;
    }

    /** Taps the row with that title. */
    public void select(String title) {
        ListView list = find(top().getWindow().getDecorView(), ListView.class);
        // The position comes from rows, so it indexes the same ListView; the row view is built by
        // the adapter and the click passes the position as the id too.
        int position = rows().indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runUntil(() -> true);
    }

    /** The back key, as the platform handles it: the fragment back stack first, else the activity finishes. */
    public void back() {
        // Uses the framework FragmentManager, so only fragments on its back stack are popped.
        if (!top().getFragmentManager().popBackStackImmediate()) {
            top().finish();
        }
        runUntil(() -> true);
    }

    /**
     * Depth-first from the given view; isShown is false under a hidden parent, so views in hidden
     * subtrees never match.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Prints to standard output the foreground activity, the dialog on screen and the rows, for
     * the start test.
     */
    public void show() {
        Activity top = top();
        System.out.println("Foreground: " + (top == null ? "none, the app is closed" : top.getClass().getName() + " \"" + top.getTitle() + "\""));
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
        }
        if (top != null) {
            for (String row : rows()) {
                System.out.println("  row: " + row);
            }
        }
    }
}
