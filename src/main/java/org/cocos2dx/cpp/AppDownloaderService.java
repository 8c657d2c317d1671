package org.cocos2dx.cpp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion downloader service, which AppObbExtension starts and binds.
 */
public class AppDownloaderService extends DownloaderService {
}
