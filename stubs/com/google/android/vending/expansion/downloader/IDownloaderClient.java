package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Small replacement for the expansion downloader library: what the downloader tells its client.
 * States: 1 idle, 2 fetching URL, 3 connecting, 4 downloading, 5 completed, 6 paused: network
 * unavailable, 7 paused by request, 8 Wi-Fi disabled and cellular permission needed, 9 cellular
 * permission needed, 10 Wi-Fi disabled, 11 Wi-Fi needed, 12 roaming, 13 network setup failure,
 * 14 SD card unavailable, 15 failed: unlicensed, 16 failed fetching URL, 17 SD card full,
 * 18 cancelled, 19 failed.
 */
public interface IDownloaderClient {

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
