package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Small replacement for the expansion downloader library: what a client asks of the downloader.
 */
public interface IDownloaderService {

    /** Hands the service the messenger that its updates go to. */
    void onClientUpdated(Messenger clientMessenger);
}
