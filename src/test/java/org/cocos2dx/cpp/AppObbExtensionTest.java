/*
 * Drives the expansion gate through Launch.launch, which opens the launcher activity, runs the
 * stub downloader service when it is started, and follows each finishing activity to the one it
 * starts. obbOfSize puts a file of a chosen length at the expected path, which picks between
 * hand-off to the game and the download screen. The other tests call the screen's downloader
 * callbacks directly and read its views, or check what it starts and unbinds.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.File;
import java.io.RandomAccessFile;

import jp.co.telravia.calciofree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppObbExtensionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File obbOfSize(long size) throws Exception {
        File file = Launch.obbFile(app);
        // Mode rw creates the file if it is absent, and setLength then sizes it without writing
        // any data.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file;
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void fileAtObbSizeHandsOffToTheGame() throws Exception {
        // obb_size must parse as a decimal byte count; a file of exactly that length is handed off
        // to the game.
        obbOfSize(Long.parseLong(app.getString(R.string.obb_size)));
        assertTrue(Launch.launch(app).get() instanceof AppActivity);
    }

    @Test
    public void missingOrOtherSizedFileShowsTheDownloadScreenEndingUnlicensed() throws Exception {
        // With no file the service is started, and the stub moves it through fetching URL to state
        // 15, unlicensed, which stays on screen.
        Activity screen = Launch.launch(app).get();
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(screen, R.id.statusText));

        // A file one byte short still counts as missing, and the check leaves it in place rather
        // than deleting it.
        File file = obbOfSize(Long.parseLong(app.getString(R.string.obb_size)) - 1);
        assertTrue(Launch.launch(app).get() instanceof AppObbExtension);
        assertTrue(file.exists());
    }

    @Test
    public void progressShowsItsTextsAndTheBarScaledDownBy8Bits() throws Exception {
        AppObbExtension screen = (AppObbExtension) Launch.launch(app).get();
        DownloadProgressInfo progress = new DownloadProgressInfo();
        // Worked numbers: 600,000,000 / 1,048,576 = 572.20 MB of 1,200,000,000 / 1,048,576 =
        // 1144.41 MB; 1.024 bytes/ms × 1000 / 1024 = 1.00 KB/s; 3,661,000 ms = 3661 s = 1:01:01.
        progress.mOverallTotal = 1_200_000_000L;
        progress.mOverallProgress = 600_000_000L;
        progress.mCurrentSpeed = 1.024f;
        progress.mTimeRemaining = 3_661_000L;
        screen.onDownloadProgress(progress);
        assertEquals("50%", text(screen, R.id.progressAsPercentage));
        assertEquals("572.20MB / 1144.41MB", text(screen, R.id.progressAsFraction));
        assertEquals("1.00 KB/s", text(screen, R.id.progressAverageSpeed));
        assertEquals("Time remaining: 1:01:01", text(screen, R.id.progressTimeRemaining));
        ProgressBar bar = screen.findViewById(R.id.progressBar);
        // Shifting right by 8 divides by 256: 1,200,000,000 gives 4,687,500 and 600,000,000 gives
        // 2,343,750, both within int range.
        assertEquals(4_687_500, bar.getMax());
        assertEquals(2_343_750, bar.getProgress());
    }

    @Test
    public void eachStateShowsItsTextWifiButtonAndBarMode() throws Exception {
        AppObbExtension screen = (AppObbExtension) Launch.launch(app).get();
        View wifi = screen.findViewById(R.id.wifiButton);
        ProgressBar bar = screen.findViewById(R.id.progressBar);
        // State 8 is Wi-Fi disabled with cellular permission needed; it and state 9 show the Wi-Fi
        // button, while state 3, connecting, hides it and makes the bar indeterminate.
        screen.onDownloadStateChanged(8);
        assertEquals(app.getString(R.string.state_paused_wifi_disabled), text(screen, R.id.statusText));
        assertEquals(View.VISIBLE, wifi.getVisibility());
        assertFalse(bar.isIndeterminate());
        screen.onDownloadStateChanged(9);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        screen.onDownloadStateChanged(3);
        assertEquals(app.getString(R.string.state_connecting), text(screen, R.id.statusText));
        assertEquals(View.GONE, wifi.getVisibility());
        assertTrue(bar.isIndeterminate());
    }

    @Test
    public void completedDownloadStartsTheGateAgainAndNoOtherStateDoes() throws Exception {
        ActivityController<? extends Activity> screen = Launch.launch(app);
        ((AppObbExtension) screen.get()).onDownloadStateChanged(5);
        // State 5, completed, finishes the screen and starts AppObbExtension again.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(AppObbExtension.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A screen torn down in the unlicensed state starts no activity.
        Launch.launch(app).pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wifiButtonOpensWifiSettings() throws Exception {
        // performClick calls the listener whether or not the button is visible.
        Launch.launch(app).get().findViewById(R.id.wifiButton).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void startHandsTheServiceTheMessengerAndStopReleasesIt() {
        // The activity is built directly rather than through launch, so its start request never
        // reaches the service, which stays at state 1, idle.
        Launch.bindableService(app);
        ActivityController<AppObbExtension> screen = Robolectric.buildActivity(AppObbExtension.class).setup();
        // Idling runs the queued bind, the client update and the service's state reply on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.state_idle), text(screen.get(), R.id.statusText));
        screen.pause().stop();
        // Stopping the activity unbinds the one connection it made on start.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
