package com.google.android.vending.expansion.downloader;

/**
 * Small replacement for the expansion downloader library: how far a download has come.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    /** Milliseconds left. */
    public long mTimeRemaining;
    /** Bytes per millisecond. */
    public float mCurrentSpeed;
}
