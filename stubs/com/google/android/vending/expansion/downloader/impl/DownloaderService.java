package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

/**
 * Small replacement for the expansion downloader library's service. It keeps its client's messenger
 * and tells it each state. A download needs the file's address from the licence server; none can
 * be had here, and its stand-in refuses every request, so no download code follows.
 */
public class DownloaderService extends Service {
    private static final int STATE_IDLE = 1;
    private static final int STATE_FETCHING_URL = 2;
    private static final int STATE_FAILED_UNLICENSED = 15;

    private int mState = STATE_IDLE;
    private Messenger mClient;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                setState(mState);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setState(STATE_FETCHING_URL);
        // The licence server stand-in: it refuses, so the file's address is never given.
        setState(STATE_FAILED_UNLICENSED);
        return START_NOT_STICKY;
    }

    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
