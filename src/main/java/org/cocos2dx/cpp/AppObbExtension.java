/*
 * Keeps the game from starting until its expansion file is present. onCreate checks for the main
 * expansion file for version apk_ver at the expected obb_size length, and finishes at once if it
 * is found. Otherwise it builds a downloader client stub, shows the obbscreen layout and asks the
 * downloader service to start. The stub is connected in onStart and disconnected in onStop; once
 * it connects, the service drives onDownloadProgress and onDownloadStateChanged. onDestroy reads
 * the shared flags mObbExists and mReboot to open AppActivity, restart this activity, or do
 * neither.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.sthh.utils.STApi;

import jp.co.telravia.calciofree.R;

public class AppObbExtension extends Activity implements IDownloaderClient {
    private static final String TAG = "cocos2d-x isobe";
    private TextView mAverageSpeed;
    private View mDashboard;
    private ProgressBar mProgressBar;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mStatusText;
    private TextView mTimeRemaining;
    private Button mWifiButton;
    /**
     * Set in onServiceConnected; the stub stays null when no download was set up, so onStart and
     * onStop skip it.
     */
    private IDownloaderService mRemoteService = null;
    private IStub mDownloaderClientStub = null;
    /**
     * Starts at -1, so the first state the service reports (other than -1) sets the status text.
     */
    private int mState = -1;
    /**
     * Set only when state 5 arrives; onDestroy then relaunches this activity.
     */
    private boolean mReboot = false;
    /**
     * True when the file was found or no download was needed; onDestroy then opens AppActivity.
     */
    private boolean mObbExists = false;

    @Override
    protected void onResume() {
        STApi.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        STApi.onPause(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STApi.onCreate(this);
        int apkver = getResources().getInteger(R.integer.apk_ver);
        // The obb_size string must parse as a long, or onCreate throws NumberFormatException.
        long obbSize = Long.parseLong(getResources().getString(R.string.obb_size));
        // The true argument asks for the main expansion file name for version apkver.
        String obbFile = Helpers.getExpansionAPKFileName(this, true, apkver);
        Helpers.generateSaveFileName(this, obbFile);
        this.mObbExists = Helpers.doesFileExist(this, obbFile, obbSize, false);
        if (!this.mObbExists) {
            this.mReboot = false;
            // The stub is created before onStart runs, so onStart can connect it.
            this.mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, AppDownloaderService.class);
            setContentView(R.layout.obbscreen);
            try {
                Intent launchIntent = getIntent();
                // This intent is handed to the download service so it can reopen this activity;
                // copying the launch action and categories makes it match the original launch.
                Intent notifierIntent = new Intent(this, getClass());
                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notifierIntent.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        notifierIntent.addCategory(category);
                    }
                }
                // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 777 keep
                // its extras in step.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 777, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, AppDownloaderService.class);
                // A nonzero result means a download was started, so the dashboard views are wired
                // only then. Zero means no download is required, so the game opens as it does for a
                // present file.
                if (startResult != 0) {
                    this.mProgressBar = findViewById(R.id.progressBar);
                    this.mStatusText = findViewById(R.id.statusText);
                    this.mProgressFraction = findViewById(R.id.progressAsFraction);
                    this.mProgressPercent = findViewById(R.id.progressAsPercentage);
                    this.mAverageSpeed = findViewById(R.id.progressAverageSpeed);
                    this.mTimeRemaining = findViewById(R.id.progressTimeRemaining);
                    this.mDashboard = findViewById(R.id.downloaderDashboard);
                    this.mWifiButton = findViewById(R.id.wifiButton);
                    this.mWifiButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system Wi-Fi settings screen.
                            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        }
                    });
                } else {
                    // Setting the flag before finish makes onDestroy open AppActivity.
                    this.mObbExists = true;
                    finish();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // The file is already present, and mObbExists is true, so finishing leads onDestroy to
            // open AppActivity.
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Connects before super.onStart, so service callbacks can reach this activity while it is
        // visible.
        if (this.mDownloaderClientStub != null) {
            this.mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (this.mDownloaderClientStub != null) {
            this.mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy sends calls to the service through its Messenger; onClientUpdated gives the
        // service the stub's messenger so progress and state callbacks come back here.
        this.mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        this.mRemoteService.onClientUpdated(this.mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Multiplying before dividing keeps integer division from truncating; e.g. 50,000,000 of
        // 200,000,000 bytes gives 5,000,000,000 / 200,000,000 = 25, shown as "25%".
        String percent = Long.toString((100 * progress.mOverallProgress) / progress.mOverallTotal) + "%";
        String fraction = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);
        this.mAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
        this.mTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
        // Byte counts are scaled down so they fit the progress bar's int range
        this.mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        this.mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
        this.mProgressPercent.setText(percent);
        this.mProgressFraction.setText(fraction);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // The wifi button shows only for states 8 and 9.
        int wifiButtonVisibility = (newState == 9 || newState == 8) ? View.VISIBLE : View.GONE;
        setState(newState);
        // Only the states listed below get a determinate bar; every other state leaves it
        // indeterminate.
        boolean indeterminate = true;
        switch (newState) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
                indeterminate = false;
                break;
        }
        // Visibility is changed only when it differs from the current value.
        if (this.mWifiButton.getVisibility() != wifiButtonVisibility) {
            this.mWifiButton.setVisibility(wifiButtonVisibility);
        }
        this.mProgressBar.setIndeterminate(indeterminate);
        // mObbExists is still false here, so after finish onDestroy restarts this activity through
        // mReboot.
        if (newState == 5) {
            this.mReboot = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // mObbExists is checked first, so AppActivity wins whenever both flags are set.
        if (this.mObbExists) {
            startActivity(new Intent(this, AppActivity.class));
        } else if (this.mReboot) {
            startActivity(new Intent(this, getClass()));
        }
        super.onDestroy();
    }

    private void setState(int newState) {
        // The status text changes only on a new state; the library maps the state to a string
        // resource.
        if (this.mState != newState) {
            this.mState = newState;
            int id = Helpers.getDownloaderStringResourceIDFromState(this.mState);
            this.mStatusText.setText(id);
        }
    }
}
