package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jp.co.telravia.calciofree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: runs the app under Robolectric, doing the system's part and no more, and prints what
 * the screen shows or the activity that it handed off to. mvn -q test -Dtest=Launch [-Dobb=FILE];
 * with -Dobb, FILE is put in the OBB folder under the expected name, as the store would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Optional: with no -Dobb, whatever file is already in place, or none, is used.
        String obb = System.getProperty("obb");
        if (obb != null) {
            // REPLACE_EXISTING lets a repeated run overwrite the file that an earlier run left.
            Files.copy(Paths.get(obb), obbFile(app).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity activity = launch(app).get();
        if (!(activity instanceof AppObbExtension)) {
            System.out.println("Handed off to " + activity.getClass().getName());
            return;
        }
        for (int id : new int[]{R.id.statusText, R.id.progressAsPercentage, R.id.progressAsFraction,
                R.id.progressAverageSpeed, R.id.progressTimeRemaining}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        boolean wifi = activity.findViewById(R.id.wifiButton).getVisibility() == View.VISIBLE;
        System.out.println("wifiButton: " + (wifi ? "shown" : "hidden"));
    }

    /** The expansion file's place, named after the manifest's versionCode; its folder is made. */
    static File obbFile(Context app) throws Exception {
        // The cast keeps the low 32 bits of the long version code, where versionCode sits.
        int versionCode = (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, versionCode)));
        // Made so that the copy or a RandomAccessFile can create the file; the result of mkdirs is
        // not checked.
        file.getParentFile().mkdirs();
        return file;
    }

    /** Builds the service and has bindService connect to its binder, as the system would. */
    static ServiceController<AppDownloaderService> bindableService(Application app) {
        ServiceController<AppDownloaderService> service = Robolectric.buildService(AppDownloaderService.class).create();
        // Registering the binder makes bindService call onServiceConnected; otherwise the client
        // would never get the service's messenger.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppDownloaderService.class), service.get().onBind(null));
        return service;
    }

    /**
     * Opens the launcher activity, binds and starts the service as the activity asks, and follows
     * each activity that finishes to the one it starts.
     */
    static ActivityController<? extends Activity> launch(Application app) throws Exception {
        ServiceController<AppDownloaderService> service = bindableService(app);
        // The first activity is the one the manifest marks as launcher.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller;
        do {
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // Delivers posted work such as the service connection and state messages before
            // anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Under Robolectric, startService only records the intent, so onStartCommand is run
            // here by hand, with flags 0 and startId 1.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                service.withIntent(start).startCommand(0, 1);
                // Idles again so the states sent by onStartCommand reach the screen.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!controller.get().isFinishing()) {
                break;
            }
            // Destroyed before the next intent is read, because an activity may start its
            // successor as late as onDestroy.
            controller.pause().stop().destroy();
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null);
        return controller;
    }
}
