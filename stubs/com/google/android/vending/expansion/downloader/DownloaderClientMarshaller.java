package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Small replacement for the expansion downloader library: starts the downloader service and gives
 * the client its end of the link.
 */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    /** The licence server must be asked for the file's address before a download can start. */
    private static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Starts the service. No licensed download is on record here, so a licence check is always
     * required.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // This stub passes on only state changes; the library's client messenger also
                // relays progress and service-connected messages.
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                }
            }
        });
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                c.unbindService(connection);
            }
        };
    }
}
